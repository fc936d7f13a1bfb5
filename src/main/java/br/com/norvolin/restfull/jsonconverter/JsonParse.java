package br.com.norvolin.restfull.jsonconverter;

/**
 * Request bodies of the norvolin tasks, written as br.com.mv.checkin.util.JsonParse does.
 */
public class JsonParse {

    public static String toJson(Object o) throws IllegalAccessException {
        return br.com.mv.checkin.util.JsonParse.toJson(o);
    }
}
