package jmfserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the replacement for the app's REST server (see JmfServer): its JSON, through Gson.
 * Objects are LinkedHashMaps, arrays are Lists.
 */
final class Json {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private Json() {
    }

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    static String write(Object v) {
        return GSON.toJson(v);
    }

    /** Parses a JSON text; throws a RuntimeException when it is not valid JSON. */
    static Object parse(String text) {
        return GSON.fromJson(text, Object.class);
    }
}
