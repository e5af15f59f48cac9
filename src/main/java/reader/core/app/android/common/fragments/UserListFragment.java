/*
 * Reads the saved user names from the preference string set, sorts them and shows them in a
 * multiple-choice list. share() later walks the checked rows and passes their names, joined by
 * newlines, to UiUtils.shareText. share() reads listView, so it must come after onCreateView.
 */
package reader.core.app.android.common.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.book.common.BaseActivity;
import app.book.common.BaseApplication;
import app.book.manager.ResourceIds;
import reader.core.app.android.common.utils.UiUtils;

/**
 * Lists the added users with check boxes; {@link #share()} shares the checked names.
 */
public class UserListFragment extends Fragment {

    private ListView listView;

    public static UserListFragment newInstance() {
        return new UserListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        BaseApplication app = (BaseApplication) getActivity().getApplication();
        // The names are copied into a list because a string set has no order; a missing key yields
        // an empty list.
        List<String> users = new ArrayList<>(app.getPreferences().getStringSet(AddUserFragment.USERS_KEY,
                new HashSet<String>()));
        // Sorting fixes the row order, so the checked positions read in share() line up with this
        // order.
        Collections.sort(users);
        listView = new ListView(getActivity());
        listView.setId(ResourceIds.lstView);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_multiple_choice, users));
        return listView;
    }

    /** Shares the checked user names, one a line; nothing when none is checked. */
    public void share() {
        // Positions that were never touched read false here.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < listView.getCount(); i++) {
            if (checked.get(i)) {
                text.append(listView.getItemAtPosition(i)).append('\n');
            }
        }
        // Nothing is shared when no row is checked. trim() drops the last newline, so "Ann\nBob\n"
        // is shared as "Ann\nBob".
        if (text.length() > 0) {
            UiUtils.shareText(getActivity(), text.toString().trim(), ((BaseActivity) getActivity()).translate("Menu_Users_List"));
        }
    }
}
