package reader.core.app.lib.common.config.styles;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The CSS-like properties of one selector (e.g. "body", "ui.bar.action").
 */
public class Style {

    private final Map<String, String> properties = new LinkedHashMap<>();

    /**
     * Returns the value of a property (e.g. "color", "font-size"), or null.
     */
    public String getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public Map<String, String> getProperties() {
        return properties;
    }
}
