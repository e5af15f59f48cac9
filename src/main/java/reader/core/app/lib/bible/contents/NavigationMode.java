package reader.core.app.lib.bible.contents;

/**
 * How the user gets back to the contents: with the app bar's up button, or with the drawer.
 */
public enum NavigationMode {
    UP_NAVIGATION, DRAWER_NAVIGATION
}
