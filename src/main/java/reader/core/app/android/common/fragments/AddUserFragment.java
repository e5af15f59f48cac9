/*
 * A form that checks a new user's name and, in code-required mode, an access code, then adds the
 * name to the stored user set. Every text and message comes from callback.resolve, so setListener
 * must be called before the view is created. A successful add empties the fields, calls onReset
 * and shows a confirmation; a failed check shows a message and keeps the input.
 */
package reader.core.app.android.common.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Set;

import app.book.common.BaseActivity;
import app.book.manager.ReaderApp;
import app.book.manager.ResourceIds;
import reader.core.app.lib.common.config.AccessMode;

/**
 * Form that adds a user. When the access mode is CODE_REQUIRED the user is added only with an access code that the
 * configuration accepts. Added users are kept in the app preferences as a string set under {@link #USERS_KEY}.
 */
public class AddUserFragment extends Fragment implements View.OnClickListener {

    /** Resolves the form's texts and hears when the form has been reset after an add. */
    public interface Callback {
        String resolve(String key);

        void onReset();
    }

    /**
     * Preference key of the string set of user names.
     */
    static final String USERS_KEY = "users";

    private Callback callback;
    private EditText nameText;
    private EditText codeText;

    public static AddUserFragment newInstance() {
        return new AddUserFragment();
    }

    public void setListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        nameText = addField(layout, ResourceIds.edtText, "Users_Name");
        // The code field is created only in CODE_REQUIRED mode; otherwise codeText stays null and
        // onClick skips the code check.
        if (((BaseActivity) getActivity()).getAccessManager().getMode() == AccessMode.CODE_REQUIRED) {
            codeText = addField(layout, ResourceIds.text_edit, "Access_Code");
        }
        UsersPageFragment.addButton(layout, ResourceIds.btnOK, callback.resolve("Menu_Users_Add"), this);
        return layout;
    }

    @Override
    public void onClick(View view) {
        // Checks run in order: a name that is blank after trimming is reported first, then an
        // empty or rejected code.
        String name = nameText.getText().toString().trim();
        if (name.isEmpty()) {
            showMessage("Users_Name");
        } else if (codeText != null && !isValidCode(codeText.getText().toString().trim())) {
            showMessage("Access_Code_Invalid");
        } else {
            ReaderApp app = (ReaderApp) getActivity().getApplication();
            SharedPreferences preferences = app.getPreferences();
            // The stored set is copied before adding, since the set returned by getStringSet must
            // not be modified; a duplicate name leaves the set unchanged but is still reported as
            // added.
            Set<String> users = new HashSet<>(preferences.getStringSet(USERS_KEY, new HashSet<String>()));
            users.add(name);
            preferences.edit().putStringSet(USERS_KEY, users).apply();
            nameText.setText("");
            if (codeText != null) {
                codeText.setText("");
            }
            // Runs after the fields are emptied and before the confirmation message.
            callback.onReset();
            showMessage("Users_Added");
        }
    }

    private boolean isValidCode(String code) {
        ReaderApp app = (ReaderApp) getActivity().getApplication();
        // An empty code is rejected without asking the configuration.
        return !code.isEmpty() && app.getBibleLibrary().getLayoutManager().getAccess().isValidCode(code);
    }

    private EditText addField(LinearLayout layout, int id, String hintKey) {
        EditText field = new EditText(getActivity());
        field.setId(id);
        field.setSingleLine();
        field.setHint(callback.resolve(hintKey));
        layout.addView(field);
        return field;
    }

    private void showMessage(String key) {
        Toast.makeText(getActivity(), callback.resolve(key), Toast.LENGTH_SHORT).show();
    }
}
