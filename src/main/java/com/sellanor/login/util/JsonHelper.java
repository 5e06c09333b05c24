/*
 * Turns JSON text into a bean in two steps. toMap parses one top-level object into a key-to-value
 * map. toJavaBean then walks the bean's public setters and copies the matching entries in,
 * converting only to String and int.
 */
package com.sellanor.login.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonHelper {

    /**
     * Throws JSONException when the text is not a JSON object, for example "<html>busy</html>".
     */
    public static Map<String, Object> toMap(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Values stay as org.json gives them: a nested object stays a JSONObject, and JSON
            // null stays JSONObject.NULL, which toJavaBean skips.
            map.put(key, object.get(key));
        }
        return map;
    }

    /** Sets each entry through the bean's one-argument setter of that name; entries without one are skipped. */
    public static Object toJavaBean(Object bean, Map<String, Object> map) throws JSONException {
        for (Method method : bean.getClass().getMethods()) {
            String name = method.getName();
            // getMethods includes inherited public setters, so a LoginResponse also takes a "json"
            // entry through Response.setJson; the length check drops a bare "set".
            if (!name.startsWith("set") || name.length() < 4 || method.getParameterCount() != 1) {
                continue;
            }
            // The key comes from lowercasing the fourth character: setAccessToken reads
            // "accessToken" and setT reads "t".
            Object value = map.get(Character.toLowerCase(name.charAt(3)) + name.substring(4));
            if (value == null || value == JSONObject.NULL) {
                continue;
            }
            Class<?> type = method.getParameterTypes()[0];
            try {
                if (type == String.class) {
                    method.invoke(bean, value.toString());
                } else if (type == int.class || type == Integer.class) {
                    // Parsing the text accepts both a JSON number and a quoted number. A value
                    // such as "1.5" throws NumberFormatException, an IllegalArgumentException,
                    // which is rethrown below as a JSONException.
                    method.invoke(bean, Integer.parseInt(value.toString()));
                } else {
                    // Other parameter types get the value as is, so a type mismatch surfaces as
                    // IllegalArgumentException from invoke.
                    method.invoke(bean, value);
                }
            } catch (ReflectiveOperationException | IllegalArgumentException e) {
                throw new JSONException(name + ": " + e);
            }
        }
        return bean;
    }
}
