/*
 * Converts CDN models to and from JSON through one shared Gson instance.
 */
package com.quadatra.cdn.util;

import com.google.gson.Gson;

/**
 * JSON form of the CDN's models.
 */
public final class JsonCodec {
    /**
     * Gson instances are thread-safe, so one static instance serves all callers.
     */
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
