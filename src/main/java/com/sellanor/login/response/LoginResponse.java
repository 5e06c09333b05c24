/*
 * Login answer bean that adds status, uid, t and accessToken to the inherited JSON text. Its
 * one-argument setters fit JsonHelper.toJavaBean, which maps setT to the key "t" and parses an int
 * for setStatus. A numeric uid in the JSON, such as 1001, therefore arrives here as the text
 * "1001".
 */
package com.sellanor.login.response;

public class LoginResponse extends Response {

    private int status;
    private String uid;
    private String t;
    private String accessToken;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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
}
