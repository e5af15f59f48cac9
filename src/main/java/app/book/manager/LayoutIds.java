package app.book.manager;

/**
 * Each constant equals its generated R.layout field.
 */
public final class LayoutIds {
    public static final int activity_main = R.layout.activity_main;
    public static final int actionbar_editor = R.layout.actionbar_editor;
}
