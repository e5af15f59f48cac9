/*
 * Holds a single boolean switch, fixed when constructed and read back through isEnabled.
 */
package reader.core.app.lib.common.config;

public class ServiceConfig {

    private final boolean enabled;

    public ServiceConfig(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
