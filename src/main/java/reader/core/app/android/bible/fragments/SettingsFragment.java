package reader.core.app.android.bible.fragments;

import java.util.ArrayList;
import java.util.List;

import app.book.common.BaseActivity;
import app.book.manager.ReaderApp;
import reader.core.app.android.common.fragments.BaseSettingsFragment;
import reader.core.app.lib.bible.books.Library;
import reader.core.app.lib.common.config.settings.Setting;

/**
 * The reader's settings page: each setting whose "settings-..." feature is on.
 */
public class SettingsFragment extends BaseSettingsFragment {

    /**
     * Pairs of the feature that allows a setting and the key the setting is stored under (the keys
     * BookDataManager.applySettings reads). The key is also the Setting's key in the settings list.
     */
    private static final String[] FEATURES_AND_KEYS = {
            "settings-red-letters", "red-letters",
            "settings-glossary-links", "glossary-words",
            "settings-verse-numbers", "verse-numbers",
            "settings-verse-layout", "verse-layout",
            "settings-verse-selection", "verse-selection",
            "settings-show-border", "show-border",
            "settings-audio-highlight-phrase", "audio-highlight-phrase",
            "settings-audio-speed", "audio-speed",
            "settings-book-selection", "book-selection"};

    @Override
    protected List<Setting> getSettings() {
        BaseActivity activity = (BaseActivity) getActivity();
        Library library = ((ReaderApp) activity.getApplication()).getBibleLibrary();
        List<Setting> settings = new ArrayList<>();
        for (int i = 0; i < FEATURES_AND_KEYS.length; i += 2) {
            Setting setting = library.getSettingsList().find(FEATURES_AND_KEYS[i + 1]);
            if (setting != null && activity.isFeatureEnabled(FEATURES_AND_KEYS[i])) {
                settings.add(setting);
            }
        }
        return settings;
    }
}
