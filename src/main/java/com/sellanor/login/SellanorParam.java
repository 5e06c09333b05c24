/*
 * Holds the SDK's mutable settings in one shared instance: the values from Entry.init and its
 * setters, plus t, accessToken and uid taken from a successful login response. Plain getters and
 * setters do no synchronization. initLoginResponse is the only method here that parses JSON.
 */
package com.sellanor.login;

import android.app.Activity;

import com.sellanor.login.util.JsonHelper;

import java.util.Map;

public class SellanorParam {

    private String debug;
    private String deviceId;  //设备id
    private String code;
    private String version;
    private String sid;
    private String t;
    private String accessToken;
    private Activity activity;
    private String uid;


    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public static SellanorParam getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getDebug() {
        return debug;
    }

    public void setDebug(String debug) {
        this.debug = debug;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * An empty string is ignored; login passes one when the body was not JSON. Status counts as
     * success when it equals the Integer 1 or the string "1".
     */
    public void initLoginResponse(String str) {
        if (!str.equals("")) {
            try {
                Map<String, Object> map = JsonHelper.toMap(str);
                System.out.println(map.get("status"));
                if (map.get("status").equals(1) || map.get("status").equals("1")) {
                    // t and uid are read before any setter runs, and accessToken is read before
                    // its own setter. So a missing key throws before anything changes, and the
                    // catch leaves all three values as they were.
                    String t = map.get("t").toString(), uid = map.get("uid").toString();
                    setAccessToken(map.get("accessToken").toString());
                    setT(t);
                    setUid(uid);
                }
            } catch (Exception ex) {
                // malformed or incomplete response: keep the previous values
            }
        }
    }

    private static final class InstanceHolder {
        static final SellanorParam INSTANCE = new SellanorParam();
    }
}
