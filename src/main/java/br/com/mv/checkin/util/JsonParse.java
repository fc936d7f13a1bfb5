package br.com.mv.checkin.util;

import com.google.gson.Gson;

/**
 * Maps JSON to the model classes and back through their fields (public or private, nested
 * objects, lists, inner classes and enums by name). Null fields are left out of the JSON, and
 * unknown JSON keys are ignored.
 */
public class JsonParse {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> c) throws IllegalAccessException {
        return GSON.fromJson(json, c);
    }

    public static String toJson(Object o) throws IllegalAccessException {
        return GSON.toJson(o);
    }
}
