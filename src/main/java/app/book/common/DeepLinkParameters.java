package app.book.common;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of a deep link: "ref" and those of its query.
 */
public class DeepLinkParameters {
    private final Map<String, String> values = new HashMap<>();

    /**
     * Returns the value, or null when the parameter is not set.
     */
    public String get(String key) {
        return values.get(key);
    }

    public boolean has(String key) {
        return values.containsKey(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void clear() {
        values.clear();
    }

    /**
     * Adds the parameters of a query such as "audio&x=1"; a name without "=" gets "".
     */
    public void parseQuery(String query) {
        for (String pair : query.split("&")) {
            if (!pair.isEmpty()) {
                int equals = pair.indexOf('=');
                if (equals >= 0) {
                    put(Uri.decode(pair.substring(0, equals)), Uri.decode(pair.substring(equals + 1)));
                } else {
                    put(Uri.decode(pair), "");
                }
            }
        }
    }
}
