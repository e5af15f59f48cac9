package reader.core.app.lib.common.config.links;

/**
 * A url prefix that opens the app (the rest of the url is the reference).
 */
public class DeepLinkPrefix {

    private final String prefix;

    public DeepLinkPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }
}
