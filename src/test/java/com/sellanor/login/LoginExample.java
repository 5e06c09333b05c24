/*
 * Runs the SDK calls in order against an in-process LoginServer and prints each JSON answer
 * instead of asserting anything. The order is login, isBind, bind, switchLogin, createUser and
 * revokeBind. The uid from login and the device id read back after init are passed to the later
 * calls, and every call waits through EntryTest.await.
 */
package com.sellanor.login;

import android.app.Activity;

import com.sellanor.login.response.LoginResponse;
import com.sellanor.login.response.Response;

import java.util.concurrent.atomic.AtomicReference;

import loginservice.LoginServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK's example: the game's part, against the login service stand-in.
 * mvn -B test -Dtest=LoginExample
 */
@RunWith(RobolectricTestRunner.class)
public class LoginExample {

    @Test
    public void run() throws Exception {
        LoginServer.start();
        Entry entry = Entry.getInstance();
        entry.init(Robolectric.buildActivity(Activity.class).get(), "game-code");
        entry.setVersion("1.9.4");
        // The two-argument init picks the device id itself, so it is read back here for isBind and
        // revokeBind.
        String deviceId = SellanorParam.getInstance().getDeviceId();

        AtomicReference<LoginResponse> login = new AtomicReference<>();
        entry.login("server-1", login::set);
        String uid = EntryTest.await(login).getUid();
        System.out.println("login: " + login.get().getJson());

        AtomicReference<Response> isBind = new AtomicReference<>();
        entry.isBind(deviceId, "game-code", uid, isBind::set);
        System.out.println("isBind: " + EntryTest.await(isBind).getJson());

        AtomicReference<Response> bind = new AtomicReference<>();
        entry.bind("player@example.com", "secret", "email", "game-code", "", uid, "", bind::set);
        System.out.println("bind: " + EntryTest.await(bind).getJson());

        AtomicReference<Response> switchLogin = new AtomicReference<>();
        // Finds the account by the email and password just bound, so it answers with login's uid.
        entry.switchLogin("player@example.com", "secret", "game-code", uid, "", "email", switchLogin::set);
        System.out.println("switchLogin: " + EntryTest.await(switchLogin).getJson());

        AtomicReference<LoginResponse> createUser = new AtomicReference<>();
        // The create endpoint always makes another account, 1002 on this newly started server.
        entry.createUser("server-1", "second@example.com", "secret2", createUser::set);
        System.out.println("createUser: " + EntryTest.await(createUser).getJson());

        AtomicReference<Response> revokeBind = new AtomicReference<>();
        // Clears the email binding made above, so a later isBind would answer false.
        entry.revokeBind(deviceId, "game-code", uid, "email", revokeBind::set);
        System.out.println("revokeBind: " + EntryTest.await(revokeBind).getJson());
    }
}
