package reader.core.app.android.bible.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.book.manager.ResourceIds;
import reader.core.app.lib.bible.contents.ContentsItem;
import reader.core.app.lib.bible.contents.ContentsMenu;
import reader.core.app.lib.common.utils.StringUtils;

/**
 * Shows one contents menu. An item with a sub-menu shows that menu in place and an item with a
 * reference is opened; both first push the shown menu onto the contents history (see goBack()).
 */
public class ContentsFragment extends BaseReaderFragment implements AdapterView.OnItemClickListener {

    public interface Listener {
        void onContentsItemSelected(ContentsItem item);

        void onContentsShown();

        void onLayoutRequested();
    }

    private static final String ARG_MENU_ID = "menuId";

    private View rootView;
    private TextView titleView;
    private ContentsMenu menu;

    public static ContentsFragment newInstance(String menuId) {
        ContentsFragment fragment = new ContentsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MENU_ID, menuId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflateList(inflater, container, this);
        titleView = rootView.findViewById(ResourceIds.lblTitle);
        String menuId = getArguments().getString(ARG_MENU_ID);
        // Back on the menu a reference was opened from: the history entry pushed for it is used up
        String newest = getReaderApp().takePendingLink();
        if (!newest.isEmpty() && !newest.equals(menuId)) {
            getReaderApp().addPendingLink(newest);
        }
        showMenu(menuId);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContentsItem item = menu.getItems().get(position);
        Listener listener = (Listener) getActivity();
        if (item.hasLinkMenu()) {
            getReaderApp().addPendingLink(menu.getId());
            showMenu(item.getLinkMenuId());
        } else if (item.hasReference()) {
            getReaderApp().addPendingLink(menu.getId());
            listener.onContentsItemSelected(item);
        } else if (item.hasLayout()) {
            listener.onLayoutRequested();
        }
    }

    /**
     * Shows the menu most recently pushed onto the contents history and removes it from there.
     */
    public void goBack() {
        showMenu(getReaderApp().takePendingLink());
    }

    public void onThemeChanged() {
        refresh();
    }

    public void applyFontSize() {
        refresh();
    }

    private void showMenu(String menuId) {
        menu = getLibrary().getContentsConfig().getMenu(menuId);
        // kept so that the page shows the same menu when its view is created again
        getArguments().putString(ARG_MENU_ID, menuId);
        refresh();
        ((Listener) getActivity()).onContentsShown();
    }

    private void refresh() {
        int fontSize = getLibrary().getLayoutManager().getContentsFontSize();
        List<Map<String, String>> rows = new ArrayList<>();
        for (ContentsItem item : menu.getItems()) {
            rows.add(row(item.getTitle(), item.getSubtitle()));
        }
        titleView.setText(menu.getTitle());
        titleView.setVisibility(StringUtils.isNotEmpty(menu.getTitle()) ? View.VISIBLE : View.GONE);
        titleView.setTextSize(fontSize);
        titleView.setTextColor(getTextColor());
        showRows(rootView, rows, fontSize);
    }
}
