/*
 * Base answer type holding the raw response text; LoginResponse extends it with parsed fields.
 */
package com.sellanor.login.response;

public class Response {

    private String json;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
