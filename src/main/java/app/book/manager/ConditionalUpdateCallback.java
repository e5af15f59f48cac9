package app.book.manager;

/**
 * A true result toggles the owner's panel. A false result leaves it unchanged.
 */
class ConditionalUpdateCallback implements org.sil.app.android.common.components.BooleanCallback {

    ConditionalUpdateCallback(BibleActivity owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onResult(boolean doUpdate) {
        if (doUpdate) {
            owner.togglePanel(owner.panel);
        }
    }

    private final BibleActivity owner;
}
