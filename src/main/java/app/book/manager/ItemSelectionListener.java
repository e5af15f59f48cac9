package app.book.manager;

/**
 * Sends the tapped adapter item to the fragment under the owner's current tag, then closes the
 * item dialog.
 */
class ItemSelectionListener implements android.widget.AdapterView.OnItemClickListener {

    ItemSelectionListener(BibleActivity owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
        app.core.book.model.BookItem item = owner.itemAdapter.getItem(position);
        android.support.v4.app.l frag = owner.y().a(owner.getCurrentTag());
        // instanceof is false for null too. With no matching fragment the item is dropped, but the
        // dialog still closes.
        if (frag instanceof app.book.manager.fragments.ItemSelectionTarget) {
            app.book.manager.fragments.ItemSelectionTarget target = (app.book.manager.fragments.ItemSelectionTarget)frag;
            target.onItemSelected(item);
        }
        owner.itemDialog.dismiss();
    }

    private final BibleActivity owner;
}
