/*
 * Gives each install one random identifier. The first call stores a fresh UUID in private
 * preferences, and every later call reads the same value back.
 */
package com.sellanor.login.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Util {

    public static String getUUID(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("sellanor_login", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply writes to disk in the background, but the in-memory preferences already hold
            // the value, so an immediate second call returns the same UUID.
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
