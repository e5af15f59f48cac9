/*
 * Supplies the rows of the toolbar's menu popup as BookItems, each shown as a padded TextView that
 * holds its title. For page types 60 to 62 it offers two sort orders with translated titles. For
 * any other page type the list starts empty, and subclasses add their own items through the
 * protected list.
 */
package reader.core.app.android.bible.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import reader.core.app.android.bible.fragments.AnnotationListFragment;
import reader.core.app.android.common.utils.UiUtils;
import reader.core.app.lib.bible.books.BookItem;
import reader.core.app.lib.bible.books.Library;
import reader.core.app.lib.common.config.LayoutManager;

/**
 * The items of the toolbar's menu popup for a page type. On the annotation lists (page types 60 to
 * 62) they are the sort orders.
 */
public class MenuPopupAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Protected so that subclasses can fill it in their constructors; rows appear in the order
     * they are added.
     */
    protected final List<BookItem> items = new ArrayList<>();

    public MenuPopupAdapter(Context context, Library library, int pageType) {
        this.context = context;
        // Both bounds are inclusive, so types 60, 61 and 62 get the two sort items and every other
        // type gets a count of 0.
        if (pageType >= 60 && pageType <= 62) {
            LayoutManager config = library.getLayoutManager();
            items.add(new BookItem(AnnotationListFragment.SORT_BY_REFERENCE, config.translate("Sort_By_Reference")));
            items.add(new BookItem(AnnotationListFragment.SORT_BY_DATE, config.translate("Sort_By_Date")));
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BookItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is built on each call: 16dp padding on all sides and 16sp text.
        TextView view = new TextView(context);
        int padding = UiUtils.dpToPx(context, 16);
        view.setPadding(padding, padding, padding, padding);
        view.setTextSize(16);
        view.setText(getItem(position).getTitle());
        return view;
    }
}
