package reader.core.app.lib.common.config;

/**
 * Whether analytics sessions and screen views are sent.
 */
public class AnalyticsSettings {

    private final boolean enabled;

    public AnalyticsSettings(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
