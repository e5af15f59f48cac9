package app.book.manager;

/**
 * A tap on any row opens the audio speed setting and closes the audio popup. Position and id are
 * not used.
 */
class ItemClickDismissListener implements android.widget.AdapterView.OnItemClickListener {

    ItemClickDismissListener(BibleActivity owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
        owner.showAudioSpeed();
        owner.audioPopup.dismiss();
    }

    private final BibleActivity owner;
}
