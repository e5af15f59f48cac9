package reader.core.app.lib.bible.contents;

/**
 * What the app shows at start: the contents, or the reference the user last read.
 */
public enum StartOption {
    CONTENTS, GO_TO_PREVIOUS_REFERENCE
}
