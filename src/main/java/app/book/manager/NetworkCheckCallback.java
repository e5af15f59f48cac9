/*
 * Receives the result of a connectivity check. True opens the owner's add-users page. False shows
 * a fixed no-connection message with the app name as its title.
 */
package app.book.manager;

class NetworkCheckCallback implements org.sil.app.android.common.components.BooleanCallback {

    NetworkCheckCallback(BibleActivity owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onResult(boolean success) {
        if (success) owner.openUsersAddPage();
        else owner.showMessage(owner.getString(StringIds.app_name), "No internet connection");
    }

    private final BibleActivity owner;
}
