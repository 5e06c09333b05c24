/*
 * Lazily created, process-wide holder of one AsyncHttpClient. The nested holder class delays
 * construction until getInstance first runs, and the JVM's class initialization makes that
 * creation thread-safe.
 */
package com.sellanor.login.util;

import com.loopj.android.http.AsyncHttpClient;

public class HttpClient {

    private final AsyncHttpClient client = new AsyncHttpClient();

    public static HttpClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public AsyncHttpClient getClientInstance() {
        return client;
    }

    private static final class InstanceHolder {
        static final HttpClient INSTANCE = new HttpClient();
    }
}
