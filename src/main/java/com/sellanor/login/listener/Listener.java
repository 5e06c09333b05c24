/*
 * Single-method callback that receives a plain Response carrying an answer's JSON text.
 */
package com.sellanor.login.listener;

import com.sellanor.login.response.Response;

public interface Listener {
    void result(Response response);
}
