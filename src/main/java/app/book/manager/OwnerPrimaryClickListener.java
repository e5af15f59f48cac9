package app.book.manager;

/**
 * Forwards every click to the owner's primary handler; the clicked view is not used.
 */
class OwnerPrimaryClickListener implements android.view.View.OnClickListener {

    OwnerPrimaryClickListener(BibleActivity owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(android.view.View v) {
        owner.exitEditor();
    }

    private final BibleActivity owner;
}
