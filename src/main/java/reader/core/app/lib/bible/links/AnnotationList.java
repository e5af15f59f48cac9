/*
 * A plain ArrayList of Annotation objects that adds no behavior of its own.
 */
package reader.core.app.lib.bible.links;

import java.util.ArrayList;

import reader.core.app.lib.bible.annotations.Annotation;

public class AnnotationList extends ArrayList<Annotation> {
}
