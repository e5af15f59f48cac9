package reader.core.app.lib.bible.books;

import java.util.ArrayList;
import java.util.List;

import reader.core.app.lib.bible.annotations.Annotation;

/**
 * What the links of a page or popup point to, by position: "F-i" footnotes, "X-i" cross
 * references, "T-i" link targets, "I-i" images and "R-i" references.
 */
public class PopupLinks {

    private final List<Footnote> footnotes = new ArrayList<>();

    private final List<LinkTarget> crossReferences = new ArrayList<>();

    private final List<LinkTarget> linkTargets = new ArrayList<>();

    private final List<String> images = new ArrayList<>();

    private final List<Reference> references = new ArrayList<>();

    private final List<Annotation> annotations = new ArrayList<>();

    public int addFootnote(Footnote footnote) {
        footnotes.add(footnote);
        return footnotes.size() - 1;
    }

    public Footnote getFootnote(int index) {
        return footnotes.get(index);
    }

    /**
     * Adds a cross reference (read back with getCrossReference).
     */
    public int addCrossReference(LinkTarget target) {
        crossReferences.add(target);
        return crossReferences.size() - 1;
    }

    public LinkTarget getCrossReference(int index) {
        return crossReferences.get(index);
    }

    /**
     * Adds a link target (read back with getLinkTarget).
     */
    public int addLinkTarget(LinkTarget target) {
        linkTargets.add(target);
        return linkTargets.size() - 1;
    }

    public LinkTarget getLinkTarget(int index) {
        return linkTargets.get(index);
    }

    public int addImage(String image) {
        images.add(image);
        return images.size() - 1;
    }

    /**
     * Returns an image path relative to the assets (e.g. "illustrations/lamp.png").
     */
    public String getImage(int index) {
        return images.get(index);
    }

    public int addReference(Reference reference) {
        references.add(reference);
        return references.size() - 1;
    }

    public Reference getReference(int index) {
        return references.get(index);
    }

    public void add(Annotation annotation) {
        annotations.add(annotation);
    }
}
