package com.b.a.a;

import com.loopj.android.http.JsonHttpResponseHandler;

/**
 * Library adapter: android-async-http 1.4.8's JsonHttpResponseHandler under the name the sources
 * import. Subclasses override its callbacks, which take org.apache.http.Header.
 */
public class j extends JsonHttpResponseHandler {
}
