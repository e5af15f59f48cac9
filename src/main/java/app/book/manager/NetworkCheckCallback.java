package app.book.manager;

class NetworkCheckCallback implements app.book.common.network.NetworkChecker.Callback {

    NetworkCheckCallback(BibleActivity owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onResult(boolean success) {
        // On failure the user gets a fixed message. No retry is made here.
        if (success) owner.onNetworkAvailable();
        else owner.showMessage("No internet connection");
    }

    private final BibleActivity owner;
}
