package reader.core.app.lib.common.config;

import java.util.HashMap;
import java.util.Map;

public class Strings {

    private final Map<String, String> strings = new HashMap<>();

    /**
     * Returns the text, or the key itself when it has none.
     */
    public String getString(String key) {
        String value = strings.get(key);
        return value != null ? value : key;
    }

    public void setString(String key, String value) {
        strings.put(key, value);
    }
}
