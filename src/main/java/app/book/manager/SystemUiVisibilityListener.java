/*
 * Refreshes the owner's chrome only when the visibility flags are exactly SYSTEM_UI_FLAG_VISIBLE,
 * which is zero. Any combination that sets a flag, such as fullscreen or hidden navigation, is
 * ignored.
 */
package app.book.manager;

class SystemUiVisibilityListener implements android.view.View.OnSystemUiVisibilityChangeListener {

    SystemUiVisibilityListener(BibleActivity owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if(visibility == android.view.View.SYSTEM_UI_FLAG_VISIBLE) {
            owner.refreshChrome();
        }
    }

    private final BibleActivity owner;
}
