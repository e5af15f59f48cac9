package app.book.manager;

/**
 * Each result id goes straight to the owner's handler.
 */
class StringActionCallback extends org.sil.app.android.common.components.StringCallback {

    StringActionCallback(BibleActivity owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onValue(String resultId) {
        owner.handleStringAction(resultId);
    }

    private final BibleActivity owner;
}
