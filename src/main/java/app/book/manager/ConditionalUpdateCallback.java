package app.book.manager;

/**
 * A true result opens the owner's pages from its saved state. A false result leaves them unchanged.
 */
class ConditionalUpdateCallback implements org.sil.app.android.common.components.BooleanCallback {

    ConditionalUpdateCallback(BibleActivity owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onResult(boolean doUpdate) {
        if (doUpdate) {
            owner.openWithState(owner.savedState);
        }
    }

    private final BibleActivity owner;
}
