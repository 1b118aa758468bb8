package com.b.a.a;

import com.loopj.android.http.RequestParams;

/**
 * Library adapter: android-async-http 1.4.8's RequestParams under the name the sources import.
 */
public class r extends RequestParams {

    public void a(String key, String value) {
        put(key, value);
    }

    public void a(String key, int value) {
        put(key, value);
    }

    public void a(String key, long value) {
        put(key, value);
    }

    /** Sets the content encoding of the request body. */
    public void a(String encoding) {
        setContentEncoding(encoding);
    }
}
