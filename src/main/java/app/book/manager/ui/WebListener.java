package app.book.manager.ui;

import android.content.Context;

/**
 * Receives the calls that the page's JavaScript makes through the bridge. They arrive on a
 * background thread.
 */
public interface WebListener {
    void showToast(Context context, String text);

    void scrollToYPos(String verseId, String number);

    void addVersePosition(String verseId, String verseRef, String number);

    void addSectionHeadingPosition(String groupId, String sectionId, String heading);

    void log(String message);

    void finishedUpdatingVersePositions();
}
