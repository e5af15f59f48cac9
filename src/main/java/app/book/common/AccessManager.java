package app.book.common;

import reader.core.app.lib.common.config.AccessConfig;
import reader.core.app.lib.common.config.AccessMode;

/**
 * Tells how users gain access, as the configuration sets it.
 */
public class AccessManager {
    private final AccessConfig config;

    public AccessManager(AccessConfig config) {
        this.config = config;
    }

    public AccessMode getMode() {
        return config.getMode();
    }
}
