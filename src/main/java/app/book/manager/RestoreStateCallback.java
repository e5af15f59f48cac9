package app.book.manager;

/**
 * Keeps the saved-state bundle until the owner signals ready, then restores book state from it.
 */
class RestoreStateCallback implements org.sil.app.android.common.components.ReadyCallback {
    RestoreStateCallback(BibleActivity owner, android.os.Bundle savedInstanceState) {
        super();
        this.owner = owner;
        this.bundle = savedInstanceState;
    }

    @Override
    public void onReady() {
        // The bundle is passed on unchanged, so a null bundle reaches initFromBundle as null.
        owner.initFromBundle(bundle);
    }

    private final android.os.Bundle bundle;
    private final BibleActivity     owner;
}
