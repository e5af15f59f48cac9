/*
 * Pairs each layout mode with a hyphenated name and maps names back to modes.
 */
package reader.core.app.lib.bible.display;

public enum LayoutMode {
    SINGLE_PANE("single-pane"), TWO_PANE("two-pane"), VERSE_BY_VERSE("verse-by-verse");

    private final String name;

    LayoutMode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the mode with this name, or SINGLE_PANE.
     */
    public static LayoutMode fromName(String name) {
        // The match is exact and case-sensitive, so null, unknown or differently cased names all
        // give SINGLE_PANE.
        for (LayoutMode mode : values()) {
            if (mode.name.equals(name)) {
                return mode;
            }
        }
        return SINGLE_PANE;
    }
}
