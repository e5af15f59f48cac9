package app.book.manager;

/**
 * Only a true result goes on to process the intent. A false result does nothing.
 */
class ConditionalActionCallback implements org.sil.app.android.common.components.BooleanCallback {

    ConditionalActionCallback(BibleActivity owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onResult(boolean ready) {
        if (ready) {
            ReaderCallback action = new ReaderCallback(owner);
            owner.processIntent(action);
        }
    }

    private final BibleActivity owner;
}
