/*
 * Holds annotations in the order they were added. Adding first removes any annotation that is the
 * same, so a bookmark or highlight stays once per verse, and a re-added note moves to the end.
 */
package reader.core.app.lib.bible.annotations;

import java.util.ArrayList;
import java.util.List;

import reader.core.app.lib.bible.links.AnnotationList;

/**
 * The annotations of a chapter (or all stored annotations).
 */
public class AnnotationSet {

    private final List<Annotation> annotations = new ArrayList<>();

    /**
     * Adds an annotation; one that is the same (see Annotation) is replaced.
     */
    public void addAnnotation(String text, AnnotationLocation location) {
        annotations.removeIf(other -> other.isSameAs(location));
        annotations.add(new Annotation(text, location));
    }

    public void remove(Annotation annotation) {
        annotations.removeIf(other -> other.isSameAs(annotation.getLocation()));
    }

    public List<Annotation> getAnnotations() {
        // This is the live list, so a caller's changes to it change the set.
        return annotations;
    }

    public List<Annotation> getAnnotations(AnnotationType type) {
        List<Annotation> result = new ArrayList<>();
        for (Annotation annotation : annotations) {
            if (annotation.getType() == type) {
                result.add(annotation);
            }
        }
        return result;
    }

    public AnnotationList getVerseAnnotations(String verse) {
        AnnotationList result = new AnnotationList();
        for (Annotation annotation : annotations) {
            // Only the verse string is compared, not the book or chapter, so this fits a set that
            // holds a single chapter.
            if (annotation.getVerseRef().getVerse().equals(verse)) {
                result.add(annotation);
            }
        }
        return result;
    }

    public boolean isEmpty() {
        return annotations.isEmpty();
    }
}
