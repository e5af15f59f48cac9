/*
 * Exposes the drawer and action-bar menu resource ids as int constants.
 */
package app.book.manager;

public final class MenuIds {
    public static final int drawer_menu = R.menu.drawer_menu;
    public static final int actionbar_menu = R.menu.actionbar_menu;
}
