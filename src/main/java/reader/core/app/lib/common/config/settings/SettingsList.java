/*
 * Keeps settings in insertion order and finds one by key with a linear scan.
 */
package reader.core.app.lib.common.config.settings;

import java.util.ArrayList;
import java.util.List;

public class SettingsList {

    private final List<Setting> settings = new ArrayList<>();

    /**
     * Returns the first setting whose key equals the argument, so with duplicate keys the earlier
     * one wins; returns null when none match.
     */
    public Setting find(String key) {
        for (Setting setting : settings) {
            if (setting.getKey().equals(key)) {
                return setting;
            }
        }
        return null;
    }

    public List<Setting> getSettings() {
        return settings;
    }
}
