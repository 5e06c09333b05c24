/*
 * Single-method callback that receives a LoginResponse with the session fields read from the
 * answer.
 */
package com.sellanor.login.listener;

import com.sellanor.login.response.LoginResponse;

public interface LoginListener {
    void result(LoginResponse response);
}
