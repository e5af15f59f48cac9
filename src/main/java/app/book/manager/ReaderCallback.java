package app.book.manager;

class ReaderCallback implements org.sil.app.android.common.components.r
{
    final ReaderActivity owner;

    ReaderCallback(ReaderActivity owner)
    {
        this.owner = owner;
    }

    /**
     * Applies pending navigation and refreshes the view; does nothing when no navigation is
     * pending.
     */
    @Override
    public void a()
    {
        // update navigation if it is pending
        if (owner.bibleActivity.isNavigationPending())
        {
            owner.bibleActivity.applyNavigation();
            owner.bibleActivity.refreshView();
        }
    }
}
