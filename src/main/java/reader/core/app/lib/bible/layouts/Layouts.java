/*
 * Holds the configured layouts in insertion order plus the default mode, and finds a layout by
 * scanning the list for its mode.
 */
package reader.core.app.lib.bible.layouts;

import java.util.ArrayList;
import java.util.List;

import reader.core.app.lib.bible.display.LayoutMode;

public class Layouts {

    private final List<Layout> layouts = new ArrayList<>();

    /**
     * Stays SINGLE_PANE unless setDefaultType is called.
     */
    private LayoutMode defaultType = LayoutMode.SINGLE_PANE;

    /**
     * Returns the layout of a mode, or null when it is not configured.
     */
    public Layout get(LayoutMode mode) {
        // When two layouts share a mode, the one added first is returned.
        for (Layout layout : layouts) {
            if (layout.getMode() == mode) {
                return layout;
            }
        }
        return null;
    }

    public void add(Layout layout) {
        layouts.add(layout);
    }

    public LayoutMode getDefaultType() {
        return defaultType;
    }

    public void setDefaultType(LayoutMode defaultType) {
        this.defaultType = defaultType;
    }

    /**
     * Counts layouts, not distinct modes.
     */
    public boolean hasMultiple() {
        return layouts.size() > 1;
    }

    public List<Layout> getAll() {
        return layouts;
    }
}
