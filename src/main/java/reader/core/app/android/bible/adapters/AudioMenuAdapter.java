package reader.core.app.android.bible.adapters;

import android.content.Context;

import reader.core.app.lib.bible.books.BookItem;
import reader.core.app.lib.bible.books.Library;
import reader.core.app.lib.common.config.settings.Setting;

/**
 * The rows of the audio settings menu: one per audio setting ("audio-...") of the configuration.
 */
public class AudioMenuAdapter extends MenuPopupAdapter {

    public AudioMenuAdapter(Context context, Library library) {
        super(context, library, 0);
        for (Setting setting : library.getSettingsList().getSettings()) {
            if (setting.getKey().startsWith("audio-")) {
                items.add(new BookItem(setting.getKey(), setting.getTitle()));
            }
        }
    }
}
