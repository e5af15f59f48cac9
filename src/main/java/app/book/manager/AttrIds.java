package app.book.manager;

/**
 * Each constant equals its generated R.attr field.
 */
public final class AttrIds {
    public static final int selectableItemBackground = R.attr.selectableItemBackground;
}
