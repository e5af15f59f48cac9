package reader.core.app.lib.common.config.styles;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The styles of the configuration, its colour themes (styles that override them) and flags.
 */
public class Styles {

    private final Map<String, Style> styles = new HashMap<>();

    private final Map<String, Map<String, Style>> themes = new LinkedHashMap<>();

    private final Map<String, Boolean> flags = new HashMap<>();

    /**
     * Returns the style of a selector, in the given theme (null for the base styles), creating it.
     */
    public Style get(String theme, String selector) {
        return (theme != null ? themes.computeIfAbsent(theme, name -> new HashMap<>()) : styles)
                .computeIfAbsent(selector, name -> new Style());
    }

    /**
     * Returns a property: the theme's value when it sets one, else the base value, else null.
     */
    public String getProperty(String theme, String selector, String property) {
        Map<String, Style> themeStyles = themes.get(theme);
        Style style = themeStyles != null ? themeStyles.get(selector) : null;
        String value = style != null ? style.getProperty(property) : null;
        if (value == null && styles.containsKey(selector)) {
            value = styles.get(selector).getProperty(property);
        }
        return value;
    }

    public Set<String> getThemeNames() {
        return themes.keySet();
    }

    public boolean getFlag(String name) {
        return Boolean.TRUE.equals(flags.get(name));
    }

    public void setFlag(String name, boolean value) {
        flags.put(name, value);
    }
}
