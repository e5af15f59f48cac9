/*
 * Binds the support library's drawer toggle to the given activity and drawer layout. openRes and
 * closeRes go to the base class as the accessibility descriptions for the open and closed states.
 * Both drawer overrides only call the base class.
 */
package app.book.manager;

class OwnerDrawerToggle extends android.support.v7.app.ActionBarDrawerToggle {

    OwnerDrawerToggle(BibleActivity owner, android.app.Activity activity,
            android.support.v4.widget.DrawerLayout drawerLayout, int openRes, int closeRes) {
        super(activity, drawerLayout, openRes, closeRes);
        this.owner = owner;
    }

    @Override
    public void onDrawerOpened(android.view.View drawerView) {
        super.onDrawerOpened(drawerView);
    }

    @Override
    public void onDrawerClosed(android.view.View drawerView) {
        super.onDrawerClosed(drawerView);
    }

    private final BibleActivity owner;
}
