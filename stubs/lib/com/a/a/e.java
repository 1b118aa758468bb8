package com.a.a;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Library adapter: Gson under the name the sources import. Each call hands on to a Gson instance.
 */
public final class e {

    private final Gson gson = new Gson();

    public <T> T a(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public <T> T a(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public String a(Object src) {
        return gson.toJson(src);
    }
}
