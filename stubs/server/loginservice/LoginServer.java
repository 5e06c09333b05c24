/*
 * Plain stand-in for the login service behind https://sdk.login-service.example/, which can't be
 * had here: a small HTTPS server on 127.0.0.1:443 that answers the six .do endpoints that
 * com.sellanor.login.Entry posts to, with JSON computed from the posted form and accounts kept in
 * memory. The tests and the example start it in-process; by hand, from the project's root:
 * java stubs/server/loginservice/LoginServer.java
 * The hosts file and login-service.p12 beside it point the fixed host at this machine.
 */
package loginservice;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class LoginServer {

    static final String KEY = "YOUR_SIGN_KEY";
    static final String FAIL = "{\"status\":0}";

    static final class Account {
        String uid, deviceId, email, password, facebook, t, accessToken;
    }

    private final Map<String, Account> accounts = new HashMap<>();

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("login service stand-in on https://127.0.0.1:443/");
    }

    public static HttpsServer start() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server/login-service.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        LoginServer service = new LoginServer();
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
                }
            }
            String json = service.answer(exchange.getRequestURI().getPath(), form);
            byte[] body = json == null ? new byte[0] : json.getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(json == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    synchronized String answer(String path, Map<String, String> form) {
        String time = form.get("time");
        if (path.equals("/login.do") || path.equals("/create.do")) {
            if (!md5(form.get("device_id") + time + KEY).equals(form.get("token"))) {
                return FAIL;
            }
            Account account = null;
            if (path.equals("/login.do")) {
                for (Account each : accounts.values()) {
                    if (each.deviceId != null && each.deviceId.equals(form.get("device_id"))) {
                        account = each;
                    }
                }
            }
            if (account == null) {
                account = new Account();
                account.uid = String.valueOf(1001 + accounts.size());
                accounts.put(account.uid, account);
                if (path.equals("/login.do")) {
                    account.deviceId = form.get("device_id");
                } else {
                    account.email = form.get("email");
                    account.password = form.get("password");
                }
            }
            return session(account);
        }

        Account account = accounts.get(form.get("uid"));
        if (account == null || !account.t.equals(form.get("t"))
                || !account.accessToken.equals(form.get("accessToken"))) {
            return FAIL;
        }
        String email = form.get("email"), password = form.get("password"), facebook = form.get("facebook");
        boolean signed = md5(email + password + facebook + time + KEY).equals(form.get("token"));
        switch (path) {
            case "/isbind.do":
                return "{\"status\":1,\"uid\":" + account.uid + ",\"bind\":"
                        + (account.email != null || account.facebook != null) + "}";
            case "/bind.do":
                if (!signed) {
                    return FAIL;
                }
                if (email != null && !email.isEmpty()) {
                    account.email = email;
                    account.password = password;
                }
                if (facebook != null && !facebook.isEmpty()) {
                    account.facebook = facebook;
                }
                return uidAnswer(account);
            case "/switch.do":
                if (signed) {
                    for (Account each : accounts.values()) {
                        if (email != null && !email.isEmpty() && email.equals(each.email) && Objects.equals(password, each.password)
                                || facebook != null && !facebook.isEmpty() && facebook.equals(each.facebook)) {
                            return uidAnswer(each);
                        }
                    }
                }
                return FAIL;
            case "/unbind.do":
                if ("facebook".equals(form.get("loginFlag"))) {
                    account.facebook = null;
                } else {
                    account.email = null;
                    account.password = null;
                }
                return uidAnswer(account);
            default:
                return null;
        }
    }

    private static String uidAnswer(Account account) {
        return "{\"status\":1,\"uid\":" + account.uid + "}";
    }

    private static String session(Account account) {
        account.t = String.valueOf(System.currentTimeMillis() / 1000L);
        account.accessToken = UUID.randomUUID().toString().replace("-", "");
        return "{\"status\":1,\"uid\":" + account.uid + ",\"t\":" + account.t
                + ",\"accessToken\":\"" + account.accessToken + "\"}";
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
