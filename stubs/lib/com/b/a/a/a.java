package com.b.a.a;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.HttpEntity;

/**
 * Library adapter: android-async-http 1.4.8's AsyncHttpClient under the name the sources import.
 * Each call hands on to the served client.
 */
public class a extends AsyncHttpClient {

    /** Connect timeout in milliseconds. */
    public void a(int timeout) {
        setConnectTimeout(timeout);
    }

    /** Response (socket) timeout in milliseconds. */
    public void b(int timeout) {
        setResponseTimeout(timeout);
    }

    /** Both timeouts at once. */
    public void c(int timeout) {
        setTimeout(timeout);
    }

    public void a(String url, j handler) {
        get(url, handler);
    }

    public void a(String url, r params, j handler) {
        get(url, params, handler);
    }

    public void a(Context context, String url, HttpEntity entity, String contentType, j handler) {
        get(context, url, entity, contentType, handler);
    }

    public void b(String url, j handler) {
        post(url, handler);
    }

    public void b(String url, r params, j handler) {
        post(url, params, handler);
    }

    public void b(Context context, String url, HttpEntity entity, String contentType, j handler) {
        post(context, url, entity, contentType, handler);
    }

    public void c(Context context, String url, HttpEntity entity, String contentType, j handler) {
        put(context, url, entity, contentType, handler);
    }

    public void c(String url, j handler) {
        delete(url, handler);
    }
}
