/*
 * Holds the type, verse reference and date that identify an annotation. Annotation.isSameAs
 * compares against it, and AnnotationSet uses that check to replace or remove entries.
 */
package reader.core.app.lib.bible.annotations;

import reader.core.app.lib.bible.books.Reference;

public class AnnotationLocation {

    private final AnnotationType type;

    private final Reference reference;

    private final long date;

    public AnnotationLocation(AnnotationType type, Reference reference, long date) {
        this.type = type;
        this.reference = reference;
        this.date = date;
    }

    public AnnotationType getType() {
        return type;
    }

    public Reference getReference() {
        return reference;
    }

    public long getDate() {
        return date;
    }
}
