package app.book.manager;

/**
 * Clears the current selection before saving the picked annotation, then refreshes so the saved
 * one is shown.
 */
class SelectionCallback implements app.book.common.dialogs.ItemPicker.Callback {

    SelectionCallback(BibleActivity owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onSelected(app.core.common.data.annotation.Annotation annotation) {
        owner.clearSelection();
        owner.getNoteStore().saveAnnotation(annotation);
        owner.refreshAnnotations();
    }

    private final BibleActivity owner;
}
