/*
 * Builds a scrollable page of controls for the settings a subclass returns from getSettings, each
 * control tagged with its Setting so the handlers can find its key. Check boxes start from the
 * stored boolean or the parsed default, write each new state to the preferences and then ask the
 * settings facade to apply settings. Other rows show the stored string or default with its label,
 * and a tap hands the setting to the activity's showSettingDialog, whose callback redraws the row
 * with the chosen value.
 */
package reader.core.app.android.common.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import app.book.common.BaseActivity;
import app.book.common.BaseApplication;
import org.sil.app.android.common.components.StringCallback;
import reader.core.app.lib.common.config.settings.Setting;

/**
 * Lists user settings: a check box for a "checkbox" setting, and for a "list" setting a row that opens the
 * activity's choice dialog. Each change is written to the app preferences under the setting's key at once.
 */
public abstract class BaseSettingsFragment extends Fragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Called on each view creation; the order returned is the order on the page.
     */
    protected abstract List<Setting> getSettings();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        BaseActivity activity = (BaseActivity) getActivity();
        SharedPreferences preferences = getPreferences();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (Setting setting : getSettings()) {
            // Any type other than "checkbox" gets a tappable row.
            if ("checkbox".equals(setting.getType())) {
                CheckBox box = new CheckBox(activity);
                box.setText(activity.translate(setting.getTitle()));
                box.setChecked(preferences.getBoolean(setting.getKey(),
                        Boolean.parseBoolean(setting.getDefaultValue())));
                box.setTag(setting);
                box.setOnCheckedChangeListener(this);
                layout.addView(box);
            } else {
                TextView row = new TextView(activity);
                row.setTag(setting);
                // Raw pixels, not dp.
                row.setPadding(0, 24, 0, 24);
                showValue(row, preferences.getString(setting.getKey(), setting.getDefaultValue()));
                row.setOnClickListener(this);
                layout.addView(row);
            }
        }
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(layout);
        return scrollView;
    }

    @Override
    public void onCheckedChanged(CompoundButton box, boolean checked) {
        // apply updates the in-memory preferences at once, so applySettings runs after the new
        // value can be read.
        getPreferences().edit().putBoolean(((Setting) box.getTag()).getKey(), checked).apply();
        ((BaseApplication) getActivity().getApplication()).getSettingsFacade().applySettings();
    }

    @Override
    public void onClick(final View row) {
        ((BaseActivity) getActivity()).showSettingDialog((Setting) row.getTag(), new StringCallback() {
            @Override
            public void onValue(String value) {
                // The row is redrawn from the value the dialog reports.
                showValue((TextView) row, value);
            }
        });
    }

    private SharedPreferences getPreferences() {
        return ((BaseApplication) getActivity().getApplication()).getPreferences();
    }

    /** Shows the setting's title and the label of the given value. */
    private void showValue(TextView row, String value) {
        Setting setting = (Setting) row.getTag();
        // Values and labels are parallel lists, and a value not in the list shows as itself.
        // Example: values [s, l] with labels [Small, Large] and value "l" show "Title: Large".
        int index = setting.getValues().indexOf(value);
        String label = index >= 0 ? setting.getLabels().get(index) : value;
        row.setText(((BaseActivity) getActivity()).translate(setting.getTitle()) + ": " + label);
    }
}
