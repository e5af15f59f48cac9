/*
 * The kinds of annotation; AnnotationFormatter writes their names as the first field of annotation
 * files.
 */
package reader.core.app.lib.bible.annotations;

public enum AnnotationType {
    BOOKMARK, NOTE, HIGHLIGHT
}
