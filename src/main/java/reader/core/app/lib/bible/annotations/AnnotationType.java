package reader.core.app.lib.bible.annotations;

/**
 * The kinds of annotation.
 */
public enum AnnotationType {
    BOOKMARK, NOTE, HIGHLIGHT
}
