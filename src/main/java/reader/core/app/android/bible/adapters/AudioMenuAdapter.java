package reader.core.app.android.bible.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import reader.core.app.android.common.utils.UiUtils;
import reader.core.app.lib.bible.books.Library;
import reader.core.app.lib.common.config.settings.Setting;

/**
 * The rows of the audio settings menu: one per audio setting ("audio-...") of the configuration.
 */
public class AudioMenuAdapter extends BaseAdapter {

    private final Context context;
    private final List<Setting> settings = new ArrayList<>();

    public AudioMenuAdapter(Context context, Library library) {
        this.context = context;
        for (Setting setting : library.getSettingsList().getSettings()) {
            if (setting.getKey().startsWith("audio-")) {
                settings.add(setting);
            }
        }
    }

    @Override
    public int getCount() {
        return settings.size();
    }

    @Override
    public Setting getItem(int position) {
        return settings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(context);
            // measured before a list holds it, so it needs its own layout params to take new text
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = UiUtils.dpToPx(context, 16);
            view.setPadding(padding, padding, padding, padding);
            view.setTextSize(16);
        }
        view.setText(getItem(position).getTitle());
        return view;
    }
}
