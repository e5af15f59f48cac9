/*
 * Routes a navigation click by the host activity's current page type: page types 50 and 52 open
 * the book selector, and type 2 acts as a back press.
 */
package app.book.manager;

import android.view.View;

/**
 * Handles clicks depending on the mode of the activity
 */
class NavClickListener implements View.OnClickListener
{
    final BibleActivity host;

    NavClickListener (BibleActivity parent)
    {
        host = parent;
    }

    @Override
    public void onClick(View view)
    {
        // The page type is read at click time, and any other type does nothing.
        switch (host.getPageType())
        {
            case 50:
            case 52:
                host.showBookSelector();
                break;

            case 2:
                host.onBackPressed();
                break;
        }
    }
}
