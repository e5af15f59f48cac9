/*
 * Groups two switches fixed at construction, whether links are enabled and whether deferred ones
 * are, with a growable list of DeepLinkPrefix entries.
 */
package reader.core.app.lib.common.config.links;

import java.util.ArrayList;
import java.util.List;

/**
 * Deep links: on or off, deferred links, and the url prefixes.
 */
public class DeepLinkConfig {

    private final boolean enabled;

    private final boolean deferredEnabled;

    /**
     * The list starts empty and is filled through getPrefixes, which hands out this field itself
     * rather than a copy.
     */
    private final List<DeepLinkPrefix> prefixes = new ArrayList<>();

    public DeepLinkConfig(boolean enabled, boolean deferredEnabled) {
        this.enabled = enabled;
        this.deferredEnabled = deferredEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDeferredEnabled() {
        return deferredEnabled;
    }

    public List<DeepLinkPrefix> getPrefixes() {
        return prefixes;
    }
}
