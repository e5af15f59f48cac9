package reader.core.app.lib.common.settings;

import java.util.HashMap;
import java.util.Map;

/**
 * Feature values from the configuration, as strings ("true"/"false" for switches).
 */
public class FeatureSettings {

    private final Map<String, String> values = new HashMap<>();

    /**
     * Returns the value, or "" when the feature is not set.
     */
    public String getString(String key) {
        String value = values.get(key);
        return value != null ? value : "";
    }

    public void setString(String key, String value) {
        values.put(key, value);
    }

    public boolean getBoolean(String key) {
        return "true".equals(values.get(key));
    }

    public void setBoolean(String key, boolean value) {
        values.put(key, Boolean.toString(value));
    }

    /**
     * Returns the value as a whole number (a decimal value is cut), or 0 when it is not a number.
     */
    public int getInt(String key) {
        return (int) getFloat(key);
    }

    /**
     * Returns the value as a number, or 0 when it is not a number.
     */
    public float getFloat(String key) {
        try {
            return Float.parseFloat(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setFloat(String key, float value) {
        values.put(key, Float.toString(value));
    }
}
