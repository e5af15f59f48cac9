package reader.core.app.lib.bible.annotations;

import reader.core.app.lib.bible.books.Reference;

/**
 * A bookmark, highlight or note on a verse. Its text is the note, or the colour of a highlight.
 */
public class Annotation {

    private final AnnotationLocation location;

    private final String text;

    public Annotation(AnnotationType type, Reference reference, String text) {
        this(text, new AnnotationLocation(type, reference, System.currentTimeMillis()));
    }

    Annotation(String text, AnnotationLocation location) {
        this.text = text != null ? text : "";
        this.location = location;
    }

    public AnnotationType getType() {
        return location.getType();
    }

    public Reference getVerseRef() {
        return location.getReference();
    }

    public String getText() {
        return text;
    }

    public long getDate() {
        return location.getDate();
    }

    public AnnotationLocation getLocation() {
        return location;
    }

    /**
     * True when both are the same annotation: bookmarks and highlights are one per verse, notes
     * are told apart by their date.
     */
    boolean isSameAs(AnnotationLocation other) {
        return getType() == other.getType()
                && getVerseRef().toString().equals(other.getReference().toString())
                && (getType() != AnnotationType.NOTE || getDate() == other.getDate());
    }
}
