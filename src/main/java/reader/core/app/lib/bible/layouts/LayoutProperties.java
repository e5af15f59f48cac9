package reader.core.app.lib.bible.layouts;

import java.util.HashMap;
import java.util.Map;

/**
 * Number properties of a layout (e.g. "size-portrait", the first pane's share in percent).
 */
public class LayoutProperties {

    private final Map<String, Integer> values = new HashMap<>();

    public int getInt(String key) {
        Integer value = values.get(key);
        return value != null ? value : 0;
    }

    public void setInt(String key, int value) {
        values.put(key, value);
    }
}
