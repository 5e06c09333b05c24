/*
 * Tests the login SDK end to end against an in-process HTTPS LoginServer. Before each test a new
 * server starts with an empty account map, Entry is initialised and logs in, and that session is
 * kept. Each test then calls one endpoint and compares the JSON it gets back. Answers reach the
 * listeners through the main looper, so await keeps draining it until the AtomicReference is
 * filled. Entry and SellanorParam are singletons, so their state carries from test to test unless
 * it is overwritten.
 */
package com.sellanor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sellanor.login.response.LoginResponse;
import com.sellanor.login.response.Response;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import loginservice.LoginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    /**
     * A shared singleton, so init and login are run again before every test rather than relying on
     * a new object.
     */
    private final Entry entry = Entry.getInstance();
    private HttpsServer server;
    private LoginResponse session;

    @Before
    public void logIn() throws Exception {
        server = LoginServer.start();
        entry.init(Robolectric.buildActivity(Activity.class).get(), "code", "device-1");
        entry.setVersion("1.9.4");
        AtomicReference<LoginResponse> answer = new AtomicReference<>();
        entry.login("sid", answer::set);
        // Login has to finish first: the server rejects every other endpoint with {"status":0}
        // unless the uid's stored t and accessToken come with the request.
        session = await(answer);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs the main looper, where the SDK's answers arrive, until the listener has one. */
    static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        // Gives up after 400 rounds of about 50 ms, roughly 20 seconds, and returns null; callers
        // then fail on getJson instead of hanging.
        for (int i = 0; i < 400 && answer.get() == null; i++) {
            // Without draining the main looper each round, the callback posted there would never
            // run and the loop would only time out.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return answer.get();
    }

    private String isBind() throws InterruptedException {
        AtomicReference<Response> answer = new AtomicReference<>();
        entry.isBind("device-1", "code", session.getUid(), answer::set);
        return await(answer).getJson();
    }

    private String bindEmail() throws InterruptedException {
        AtomicReference<Response> answer = new AtomicReference<>();
        entry.bind("a@b.c", "secret", "email", "code", "", session.getUid(), "", answer::set);
        return await(answer).getJson();
    }

    @Test
    public void loginKeepsTheSession() {
        assertEquals(1, session.getStatus());
        SellanorParam param = SellanorParam.getInstance();
        assertEquals(session.getAccessToken(), param.getAccessToken());
        assertEquals(session.getT(), param.getT());
        assertEquals(session.getUid(), param.getUid());
        assertTrue(session.getJson().contains("\"accessToken\":\"" + session.getAccessToken() + "\""));
    }

    @Test
    public void isBindAnswersForTheSession() throws InterruptedException {
        // A login account has neither an email nor a facebook value, so bind is false; the uid has
        // no quotes because the server writes it as a bare number.
        assertEquals("{\"status\":1,\"uid\":" + session.getUid() + ",\"bind\":false}", isBind());
    }

    @Test
    public void bindTiesTheEmailToTheUid() throws InterruptedException {
        assertEquals("{\"status\":1,\"uid\":" + session.getUid() + "}", bindEmail());
        // Binding stored the email on the account, which turns isBind's flag to true.
        assertTrue(isBind().endsWith("\"bind\":true}"));
    }

    @Test
    public void revokeBindDropsTheEmail() throws InterruptedException {
        bindEmail();
        AtomicReference<Response> answer = new AtomicReference<>();
        entry.revokeBind("device-1", "code", session.getUid(), "email", answer::set);
        assertEquals("{\"status\":1,\"uid\":" + session.getUid() + "}", await(answer).getJson());
        // Any flag other than "facebook" makes the server clear both email and password, leaving
        // nothing bound.
        assertTrue(isBind().endsWith("\"bind\":false}"));
    }

    @Test
    public void createUserThenSwitchLoginReachesTheNewAccount() throws InterruptedException {
        AtomicReference<LoginResponse> created = new AtomicReference<>();
        // The create endpoint always makes a new account; after login's 1001, this one gets uid
        // 1001 plus the map size of 1, which is 1002.
        entry.createUser("sid", "new@b.c", "pw", created::set);
        assertEquals(1, await(created).getStatus());
        assertNotEquals(session.getUid(), created.get().getUid());

        AtomicReference<Response> switched = new AtomicReference<>();
        // The server checks the session's uid, then searches all accounts by email and password,
        // so the answer carries the created uid rather than the session's.
        entry.switchLogin("new@b.c", "pw", "code", session.getUid(), "", "email", switched::set);
        assertEquals("{\"status\":1,\"uid\":" + created.get().getUid() + "}", await(switched).getJson());
    }

    @Test
    public void failedRequestIsRetriedOnceThenAnswersEmptyJson() throws Exception {
        // Stopping the server frees port 443 for a plain socket that accepts connections and
        // closes each one at once without TLS, so every request fails.
        server.stop(0);
        AtomicInteger connections = new AtomicInteger();
        // Closing this socket at the end of the block makes accept throw, which ends the counting
        // thread.
        try (ServerSocket refusing = new ServerSocket(443, 50, InetAddress.getByName("127.0.0.1"))) {
            Thread accept = new Thread(() -> {
                while (true) {
                    try (Socket socket = refusing.accept()) {
                        connections.incrementAndGet();
                    } catch (Exception closed) {
                        return;
                    }
                }
            });
            accept.start();
            AtomicReference<LoginResponse> answer = new AtomicReference<>();
            entry.login("sid", answer::set);
            // After the second failure the SDK hands the listener a response whose JSON is the
            // empty string.
            assertEquals("", await(answer).getJson());
        }
        // Exactly two connections: the first attempt and one retry.
        assertEquals(2, connections.get());
        // A running server is started again so that @After has a live one to stop.
        server = LoginServer.start();
    }

    @Test
    public void loginResponseKeepsTheSessionOnFailureAndOnTextThatIsNotJson() {
        SellanorParam param = SellanorParam.getInstance();
        // The first answer has status 0 with another uid and token; the second makes JSON parsing
        // throw; neither may replace the stored session.
        param.initLoginResponse("{\"status\":0,\"uid\":9,\"t\":9,\"accessToken\":\"other\"}");
        param.initLoginResponse("<html>busy</html>");
        assertEquals(session.getAccessToken(), param.getAccessToken());
        assertEquals(session.getT(), param.getT());
        assertEquals(session.getUid(), param.getUid());
    }

    @Test
    public void initKeepsTheDeviceIdOfTheInstall() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        entry.init(activity, "code");
        String deviceId = SellanorParam.getInstance().getDeviceId();
        // The second init must read the same id back; the check that it differs from "device-1"
        // shows that the two-argument init does not keep the id given earlier.
        entry.init(activity, "code");
        assertEquals(deviceId, SellanorParam.getInstance().getDeviceId());
        assertNotEquals("device-1", deviceId);
    }
}
