package reader.core.app.android.bible.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.book.manager.R;
import app.book.manager.ReaderApp;
import app.book.manager.ResourceIds;
import reader.core.app.android.common.utils.UiUtils;
import reader.core.app.lib.bible.contents.ContentsItem;
import reader.core.app.lib.bible.contents.ContentsMenu;
import reader.core.app.lib.common.config.LayoutManager;
import reader.core.app.lib.common.utils.StringUtils;

/**
 * Shows one contents menu, its title and its items. An item with a sub-menu shows that menu in
 * place and an item with a reference is opened; both first push the shown menu onto the contents
 * history, which goBack() steps back through.
 */
public class ContentsFragment extends Fragment implements AdapterView.OnItemClickListener {

    public interface Listener {
        void onContentsItemSelected(ContentsItem item);

        void onContentsShown();

        void onLayoutRequested();
    }

    private static final String ARG_MENU_ID = "menuId";

    private View rootView;
    private TextView titleView;
    private ListView listView;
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
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        titleView = rootView.findViewById(ResourceIds.lblTitle);
        listView = rootView.findViewById(ResourceIds.lstView);
        listView.setOnItemClickListener(this);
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
        menu = getReaderApp().getBibleLibrary().getContentsConfig().getMenu(menuId);
        // kept so that the page shows the same menu when its view is created again
        getArguments().putString(ARG_MENU_ID, menuId);
        refresh();
        ((Listener) getActivity()).onContentsShown();
    }

    private void refresh() {
        LayoutManager config = getReaderApp().getBibleLibrary().getLayoutManager();
        int fontSize = config.getContentsFontSize();
        List<Map<String, String>> rows = new ArrayList<>();
        for (ContentsItem item : menu.getItems()) {
            rows.add(row(item.getTitle(), item.getSubtitle()));
        }
        titleView.setText(menu.getTitle());
        titleView.setVisibility(StringUtils.isNotEmpty(menu.getTitle()) ? View.VISIBLE : View.GONE);
        titleView.setTextSize(fontSize);
        titleView.setTextColor(getTextColor(config));
        listView.setAdapter(createAdapter(getActivity(), rows, config, fontSize));
        applyBackground(rootView, config);
    }

    private ReaderApp getReaderApp() {
        return (ReaderApp) getActivity().getApplication();
    }

    /**
     * A row for createAdapter: a title with a text below it (hidden when empty).
     */
    static Map<String, String> row(String title, String text) {
        Map<String, String> row = new HashMap<>();
        row.put("title", title);
        row.put("text", text);
        return row;
    }

    /**
     * A list adapter over rows made by row(), in the theme's text colour; a font size of 0 keeps
     * the sizes of the item layout.
     */
    static SimpleAdapter createAdapter(Context context, List<Map<String, String>> rows, LayoutManager config,
            final int fontSize) {
        final int textColor = getTextColor(config);
        return new SimpleAdapter(context, rows, R.layout.item_two_lines, new String[] {"title", "text"},
                new int[] {ResourceIds.item_reference, ResourceIds.item_context}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView title = view.findViewById(ResourceIds.item_reference);
                TextView text = view.findViewById(ResourceIds.item_context);
                text.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
                title.setTextColor(textColor);
                text.setTextColor(textColor);
                if (fontSize > 0) {
                    title.setTextSize(fontSize);
                    text.setTextSize(fontSize);
                }
                return view;
            }
        };
    }

    static int getTextColor(LayoutManager config) {
        return UiUtils.parseColor(config.getStyleProperty("body", "color"), Color.BLACK);
    }

    static void applyBackground(View view, LayoutManager config) {
        view.setBackgroundColor(UiUtils.parseColor(config.getBackgroundColor(), Color.WHITE));
    }
}
