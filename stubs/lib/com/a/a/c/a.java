package com.a.a.c;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Library adapter: a type token. An anonymous subclass, {@code new a<List<X>>() {}}, captures its
 * type argument, which {@link #getType()} gives for Gson to parse into.
 */
public class a<T> {

    private final Type type;

    protected a() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
