/*
 * Describes one setting with a key, title, type and default value fixed by the constructor, plus
 * two lists of values and labels that start empty and are filled afterwards through their getters.
 */
package reader.core.app.lib.common.config.settings;

import java.util.ArrayList;
import java.util.List;

/**
 * A user setting: a checkbox or a list of values with labels.
 */
public class Setting {

    private final String key;

    private final String title;

    private final String type;

    private final String defaultValue;

    /**
     * A value and its label share an index across the two lists, so add to both in the same order.
     */
    private final List<String> values = new ArrayList<>();

    private final List<String> labels = new ArrayList<>();

    public Setting(String key, String title, String type, String defaultValue) {
        this.key = key;
        this.title = title;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    /**
     * "checkbox" or "list".
     */
    public String getType() {
        return type;
    }

    public List<String> getValues() {
        return values;
    }

    public List<String> getLabels() {
        return labels;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
