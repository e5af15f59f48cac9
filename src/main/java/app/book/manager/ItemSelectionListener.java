/*
 * The row's item is read from the owner's menu adapter by position, so the list must show the
 * adapter's items in the adapter's order. If the current fragment is not an ItemSelectionTarget,
 * or is null (instanceof is false for null), no target is told, yet the popup still closes.
 */
package app.book.manager;

/**
 * Sends the tapped adapter item to the fragment in the owner's container, then closes the
 * menu popup.
 */
class ItemSelectionListener implements android.widget.AdapterView.OnItemClickListener {

    ItemSelectionListener(BibleActivity owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
        reader.core.app.lib.bible.books.BookItem item = owner.menuAdapter.getItem(position);
        android.support.v4.app.Fragment frag = owner.getCurrentFragment();
        if (frag instanceof app.book.manager.fragments.ItemSelectionTarget) {
            app.book.manager.fragments.ItemSelectionTarget target = (app.book.manager.fragments.ItemSelectionTarget)frag;
            target.onItemSelected(item);
        }
        owner.menuPopup.dismiss();
    }

    private final BibleActivity owner;
}
