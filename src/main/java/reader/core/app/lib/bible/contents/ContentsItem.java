/*
 * Holds an entry's title and subtitle plus three optional parts, each absent when null and tested
 * by its has method. Nothing here stops a reference and a link menu id from both being set, so
 * callers choose which one to follow.
 */
package reader.core.app.lib.bible.contents;

import reader.core.app.lib.bible.books.Reference;
import reader.core.app.lib.bible.layouts.Layout;

/**
 * An item of a contents menu: it opens a reference (optionally in a layout) or a sub-menu.
 */
public class ContentsItem {

    private final String title;

    private final String subtitle;

    private final Reference reference;

    private final String linkMenuId;

    private final Layout layout;

    public ContentsItem(String title, String subtitle, Reference reference, String linkMenuId, Layout layout) {
        this.title = title;
        this.subtitle = subtitle;
        this.reference = reference;
        this.linkMenuId = linkMenuId;
        this.layout = layout;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean hasReference() {
        return reference != null;
    }

    public Reference getReference() {
        return reference;
    }

    public boolean hasLinkMenu() {
        return linkMenuId != null;
    }

    /**
     * An id to look up with ContentsConfig.getMenu, which returns null for an id that no menu has.
     */
    public String getLinkMenuId() {
        return linkMenuId;
    }

    public boolean hasLayout() {
        return layout != null;
    }

    public Layout getLayout() {
        return layout;
    }
}
