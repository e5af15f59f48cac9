/*
 * When an annotation is picked, clears the library's selected verse and saves the annotation
 * through the app's loader. The owner is then told that annotations changed, after the save, so
 * that its update sees the new annotation.
 */
package app.book.manager;

class SelectionCallback implements app.book.common.dialogs.ItemPicker.Callback {

    SelectionCallback(BibleActivity owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onSelected(reader.core.app.lib.bible.annotations.Annotation annotation) {
        owner.getLibrary().setSelectedVerse("");
        owner.getApp().getAnnotationLoader().saveAnnotation(annotation);
        owner.onAnnotationsChanged();
    }

    private final BibleActivity owner;
}
