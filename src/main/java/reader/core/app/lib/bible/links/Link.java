package reader.core.app.lib.bible.links;

/**
 * A link of a page that is not one of the reader's own (e.g. a web address).
 */
public class Link {

    private final String target;

    public Link(String target) {
        this.target = target;
    }

    public String getTarget() {
        return target;
    }
}
