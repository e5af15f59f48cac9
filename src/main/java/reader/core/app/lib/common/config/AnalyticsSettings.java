/*
 * Holds a single boolean switch, fixed when constructed and read back through isEnabled.
 */
package reader.core.app.lib.common.config;

public class AnalyticsSettings {

    private final boolean enabled;

    public AnalyticsSettings(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
