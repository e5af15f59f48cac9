package reader.core.app.android.common.widgets;

import android.content.Context;

import org.sil.app.android.common.components.AudioToolbar;

import reader.core.app.lib.bible.books.Library;

/**
 * Creates the views the activity places in its toolbar.
 */
public class ViewFactory {

    public AudioToolbar createAudioToolbar(Library library, Context context) {
        return new AudioToolbar(context);
    }
}
