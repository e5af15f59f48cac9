package reader.core.app.android.common.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import app.book.common.BaseActivity;
import app.book.manager.ResourceIds;

/**
 * The users menu: add a user, list the users, restart the app or close it. The page number (1 or 2) tells the
 * activity which page type it is on.
 */
public class UsersPageFragment extends Fragment implements View.OnClickListener {

    /** Implemented by the activity. onUsersMenuSelected gets 1 for add and 2 for list. */
    public interface Listener {
        void onUsersMenuSelected(int key);

        void onRestartRequested();

        void onCloseRequested();
    }

    private static final String PAGE = "page";

    public static UsersPageFragment newInstance(int page) {
        UsersPageFragment fragment = new UsersPageFragment();
        Bundle args = new Bundle();
        args.putInt(PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    public int getPage() {
        return getArguments().getInt(PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        BaseActivity activity = (BaseActivity) getActivity();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        addButton(layout, ResourceIds.button1, activity.translate("Menu_Users_Add"), this);
        addButton(layout, ResourceIds.button2, activity.translate("Menu_Users_List"), this);
        addButton(layout, ResourceIds.button3, activity.translate("Users_Restart"), this);
        addButton(layout, ResourceIds.button4, activity.translate("Users_Close"), this);
        return layout;
    }

    @Override
    public void onClick(View view) {
        Listener listener = (Listener) getActivity();
        int id = view.getId();
        if (id == ResourceIds.button1) {
            listener.onUsersMenuSelected(1);
        } else if (id == ResourceIds.button2) {
            listener.onUsersMenuSelected(2);
        } else if (id == ResourceIds.button3) {
            listener.onRestartRequested();
        } else {
            listener.onCloseRequested();
        }
    }

    /** Adds a full-width button with the given id and text to a vertical layout. */
    static Button addButton(LinearLayout layout, int id, String text, View.OnClickListener listener) {
        Button button = new Button(layout.getContext());
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
        return button;
    }
}
