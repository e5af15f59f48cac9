package app.book.manager;

/**
 * A tap on any row resets the selection and closes the sort dialog. Position and id are not used.
 */
class ItemClickDismissListener implements android.widget.AdapterView.OnItemClickListener {

    ItemClickDismissListener(BibleActivity owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
        owner.resetSelection();
        owner.sortDialog.dismiss();
    }

    private final BibleActivity owner;
}
