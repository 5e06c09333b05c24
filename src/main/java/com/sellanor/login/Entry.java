/*
 * Holds one shared Entry that stores setup values in SellanorParam and sends login, account
 * creation, switch, bind, bind check and unbind requests as asynchronous form POSTs. Each request
 * method reads values such as device id, code, version, t and accessToken from SellanorParam. It
 * fills a RequestParams and posts it through the shared client from HttpClient. Each handler gives
 * its listener either the response body or, after one repeat of the same POST fails, a response
 * whose JSON is empty. Only login writes its response back into SellanorParam, so the t,
 * accessToken and uid that later calls send are filled only after a login has succeeded.
 */
package com.sellanor.login;

import android.app.Activity;
import android.util.Log;

import com.sellanor.login.listener.Listener;
import com.sellanor.login.listener.LoginListener;
import com.sellanor.login.response.LoginResponse;
import com.sellanor.login.response.Response;
import com.sellanor.login.util.HttpClient;
import com.sellanor.login.util.JsonHelper;
import com.sellanor.login.util.MD5;
import com.sellanor.login.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;

import java.util.Map;

/**
 * Entry has no fields of its own; every setting it uses lives in the SellanorParam singleton.
 */
public class Entry {

    /**
     * The JVM creates the holder's instance when getInstance first touches the holder class, so
     * creation is lazy and needs no explicit locking.
     */
    public static Entry getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * login, switchLogin and createUser read deviceId and code back from SellanorParam at call
     * time, so init must run before them.
     */
    public void init(Activity activity, String code, String deviceId) {
        SellanorParam.getInstance().setCode(code);
        SellanorParam.getInstance().setDeviceId(deviceId);
        SellanorParam.getInstance().setActivity(activity);
    }


    /**
     * When the caller supplies no device id, Util.getUUID(activity) is used in its place.
     */
    public void init(Activity activity, String code) {
        init(activity, code, Util.getUUID(activity));
    }

    public void setDebug(String isDebug) {
        SellanorParam.getInstance().setDebug(isDebug);
    }

    public void setVersion(String v) {
        SellanorParam.getInstance().setVersion(v);
    }


    public void setSid(String sid) {
        SellanorParam.getInstance().setSid(sid);
    }


    /**
     * On a successful response the body is parsed into a LoginResponse and also given to
     * SellanorParam.initLoginResponse, which stores t, accessToken and uid for the later requests.
     */
    public void login(final String sid, final LoginListener loginListener) {

        // Whole seconds since the epoch, e.g. 12345678 ms becomes 12345. This one value is both
        // posted as time and hashed into the token.
        final long time = System.currentTimeMillis() / 1000L;
        final String deviceId = SellanorParam.getInstance().getDeviceId();
        final String version = SellanorParam.getInstance().getVersion();
        final String code = SellanorParam.getInstance().getCode();


        // The token is the MD5 of device id, time and the key literal joined as text, e.g. device
        // id "abc" at time 12345 hashes "abc12345" followed by the key.
        final String token = MD5.GetMD5Code(deviceId + time + "YOUR_SIGN_KEY");
        // The handler captures this client, so the repeated post goes through the same client.
        final AsyncHttpClient client = HttpClient.getInstance().getClientInstance();

        // params is captured by the handler, so the repeat sends the same fields, including the
        // original time and token.
        final RequestParams params = new RequestParams();
        params.put("device_id", deviceId);
        params.put("client", version);
        params.put("time", Long.toString(time));
        params.put("sid", sid);
        params.put("code", code);
        params.put("token", token);


        final AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

            // A body that is not valid JSON gives an empty LoginResponse with empty JSON. That
            // empty string then reaches initLoginResponse, which leaves the stored t, accessToken
            // and uid unchanged.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str_response = "";
                LoginResponse response = null;
                try {
                    str_response = new String(responseBody);
                    Map<String, Object> map = JsonHelper.toMap(str_response);
                    // The cast requires toJavaBean to return a LoginResponse; the fresh instance
                    // is the bean it fills from the map.
                    response = (LoginResponse) JsonHelper.toJavaBean(new LoginResponse(), map);
                } catch (JSONException e) {
                    response = new LoginResponse();
                    str_response = "";
                }
                response.setJson(str_response);
                // This runs before the listener, so code inside result() can already read the new
                // t, accessToken and uid from SellanorParam.
                SellanorParam.getInstance().initLoginResponse(str_response);
                loginListener.result(response);
            }

            // The handler's tag counts attempts. It is 1 on the first post and is set to 2 before
            // the repeat, so a second failure reaches the else branch.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                System.out.println(error);
                // retry once, then report an empty response
                if (getTag().equals(1)) {
                    // The tag is set before reposting with this same handler, so the repeat's
                    // failure no longer matches 1.
                    setTag(2);
                    client.post("https://sdk.login-service.example/login.do", params, this);
                } else {
                    LoginResponse response = new LoginResponse();
                    response.setJson("");
                    loginListener.result(response);
                }
            }
        };
        // The tag has to be set before the first post, because onFailure calls getTag().equals and
        // a null tag would throw there.
        handler.setTag(1);
        client.post("https://sdk.login-service.example/login.do", params, handler);
    }


    /**
     * Device id and code come from the caller, while t and accessToken come from SellanorParam.
     * The body is handed on as raw JSON without parsing.
     */
    public void isBind(final String deviceId, String code, final String uid, final Listener isBindListener) {
        final AsyncHttpClient client = HttpClient.getInstance().getClientInstance();
        final RequestParams params = new RequestParams();

        params.put("device_id", deviceId);
        params.put("code", code);
        params.put("uid", uid);
        params.put("t", SellanorParam.getInstance().getT());
        params.put("accessToken", SellanorParam.getInstance().getAccessToken());

        final AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str_response = "";
                Response response = new Response();
                try {
                    str_response = new String(responseBody);
                } catch (Exception e) {
                    str_response = "";
                }
                response.setJson(str_response);
                isBindListener.result(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // retry once, then report an empty response
                if (getTag().equals(1)) {

                    setTag(2);
                    client.post("https://sdk.login-service.example/isbind.do", params, this);
                } else {
                    Response response = new Response();
                    response.setJson("");
                    isBindListener.result(response);
                }
            }
        };
        handler.setTag(1);
        client.post("https://sdk.login-service.example/isbind.do", params, handler);
    }


    /**
     * Sends credentials along with the device id and code stored in SellanorParam and the t and
     * accessToken stored by login. The raw body is passed to bindListener.
     */
    public void switchLogin(String email,
                            String password,
                            String code,
                            String uid,
                            final String facebook,
                            final String flag,
                            final Listener bindListener) {

        String device_id = SellanorParam.getInstance().getDeviceId();
        String code1 = SellanorParam.getInstance().getCode();

        final long time = System.currentTimeMillis() / 1000L;

        // The sign hashes email, password, facebook and time joined as text, then the key. E.g.
        // "e", "p", "f" at time 12345 give "epf12345" plus the key, and a null argument appears as
        // the text null.
        final String sign = MD5.GetMD5Code(email + password + facebook + time + "YOUR_SIGN_KEY");

        final AsyncHttpClient client = HttpClient.getInstance().getClientInstance();
        final RequestParams params = new RequestParams();

        params.put("email", email);
        params.put("token", sign);
        params.put("password", password);
        params.put("time", Long.toString(time));
        params.put("device_id", device_id);
        params.put("uid", uid);
        params.put("code", code1);
        params.put("facebook", facebook);
        params.put("flag", flag);

        params.put("t", SellanorParam.getInstance().getT());
        params.put("accessToken", SellanorParam.getInstance().getAccessToken());


        final AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str_response = "";
                Response response = new Response();
                try {
                    str_response = new String(responseBody);
                    Log.d("Response", str_response);
                } catch (Exception e) {
                    str_response = "";
                }
                response.setJson(str_response);
                bindListener.result(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // retry once, then report an empty response
                if (getTag().equals(1)) {
                    setTag(2);
                    client.post("https://sdk.login-service.example/switch.do", params, this);
                } else {
                    Response response = new Response();
                    response.setJson("");
                    bindListener.result(response);
                }
            }
        };
        handler.setTag(1);
        client.post("https://sdk.login-service.example/switch.do", params, handler);
    }

    /**
     * Sends login's device-based token together with email, password and the uid, t and
     * accessToken from an earlier login. The reply is parsed like login's but is not written back
     * to SellanorParam.
     */
    public void createUser(final String sid, String email, String password, final LoginListener loginListener) {

        final String deviceId = SellanorParam.getInstance().getDeviceId();
        final String code1 = SellanorParam.getInstance().getCode();
        final String version = SellanorParam.getInstance().getVersion();
        final long time = System.currentTimeMillis() / 1000L;

        // Same formula as login's token: the MD5 of device id, time and key.
        final String token = MD5.GetMD5Code(deviceId + time + "YOUR_SIGN_KEY");
        final AsyncHttpClient client = HttpClient.getInstance().getClientInstance();

        final RequestParams params = new RequestParams();
        params.put("device_id", deviceId);
        params.put("client", version);
        params.put("time", Long.toString(time));
        params.put("sid", sid);
        params.put("code", code1);
        params.put("email", email);
        params.put("password", password);
        params.put("token", token);
        params.put("t", SellanorParam.getInstance().getT());
        params.put("accessToken", SellanorParam.getInstance().getAccessToken());
        params.put("uid", SellanorParam.getInstance().getUid());


        final AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str_response = "";
                LoginResponse response = null;
                try {
                    str_response = new String(responseBody);
                    Map<String, Object> map = JsonHelper.toMap(str_response);
                    response = (LoginResponse) JsonHelper.toJavaBean(new LoginResponse(), map);
                } catch (JSONException e) {
                    response = new LoginResponse();
                    str_response = "";
                }
                response.setJson(str_response);
                loginListener.result(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // retry once, then report an empty response
                if (getTag().equals(1)) {
                    setTag(2);
                    client.post("https://sdk.login-service.example/create.do", params, this);
                } else {
                    LoginResponse response = new LoginResponse();
                    response.setJson("");
                    loginListener.result(response);
                }
            }
        };
        handler.setTag(1);
        client.post("https://sdk.login-service.example/create.do", params, handler);


    }


    /**
     * No device id is sent here; code and uid come from the caller, and t and accessToken come
     * from SellanorParam.
     */
    public void bind(String email,
                     String password,
                     final String flag,
                     String code,
                     final String googlePlus,
                     String uid,
                     final String facebook,
                     final Listener bindListener) {

        final long time = System.currentTimeMillis() / 1000L;

        // Same sign formula as switchLogin, so the same email, password, facebook and second hash
        // to the same token.
        final String sign = MD5.GetMD5Code(email + password + facebook + time + "YOUR_SIGN_KEY");

        final AsyncHttpClient client = HttpClient.getInstance().getClientInstance();

        final RequestParams params = new RequestParams();

        params.put("email", email);
        params.put("token", sign);
        params.put("password", password);
        params.put("time", Long.toString(time));
        params.put("flag", flag);
        params.put("uid", uid);
        params.put("code", code);
        params.put("facebook", facebook);
        params.put("t", SellanorParam.getInstance().getT());
        params.put("accessToken", SellanorParam.getInstance().getAccessToken());

        final AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str_response = "";
                Response response = new Response();
                try {
                    str_response = new String(responseBody);
                    Log.d("Response", str_response);
                } catch (Exception e) {
                    str_response = "";
                }
                response.setJson(str_response);
                bindListener.result(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // retry once, then report an empty response
                if (getTag().equals(1)) {
                    setTag(2);
                    client.post("https://sdk.login-service.example/bind.do", params, this);
                } else {
                    Response response = new Response();
                    response.setJson("");
                    bindListener.result(response);
                }
            }
        };
        handler.setTag(1);
        client.post("https://sdk.login-service.example/bind.do", params, handler);
    }


    /**
     * Works like isBind with an added loginFlag field; the body is handed on unparsed.
     */
    public void revokeBind(final String deviceId, String code, final String uid,
                           final String loginFlag, final Listener revokeLoginListener) {
        final AsyncHttpClient client = HttpClient.getInstance().getClientInstance();

        final RequestParams params = new RequestParams();

        params.put("device_id", deviceId);
        params.put("code", code);
        params.put("uid", uid);
        params.put("loginFlag", loginFlag);
        params.put("t", SellanorParam.getInstance().getT());
        params.put("accessToken", SellanorParam.getInstance().getAccessToken());

        final AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str_response = "";
                Response response = new Response();
                try {
                    str_response = new String(responseBody);
                } catch (Exception e) {
                    str_response = "";
                }
                response.setJson(str_response);
                revokeLoginListener.result(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // retry once, then report an empty response
                if (getTag().equals(1)) {
                    setTag(2);
                    client.post("https://sdk.login-service.example/unbind.do", params, this);
                } else {
                    Response response = new Response();
                    response.setJson("");
                    revokeLoginListener.result(response);
                }
            }
        };
        handler.setTag(1);
        client.post("https://sdk.login-service.example/unbind.do", params, handler);
    }

    /**
     * The holder idiom: INSTANCE is built the first time getInstance loads this class.
     */
    private static final class InstanceHolder {
        static final Entry INSTANCE = new Entry();
    }
}
