package reader.core.app.lib.bible.links;

import java.util.ArrayList;

import reader.core.app.lib.bible.annotations.Annotation;

/**
 * The annotations of a verse.
 */
public class AnnotationList extends ArrayList<Annotation> {
}
