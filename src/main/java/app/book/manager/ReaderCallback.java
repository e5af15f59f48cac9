/*
 * When ready, follows the owner's pending reference link, then reloads its current page.
 */
package app.book.manager;

class ReaderCallback implements org.sil.app.android.common.components.ReadyCallback
{
    final BibleActivity owner;

    ReaderCallback(BibleActivity owner)
    {
        this.owner = owner;
    }

    @Override
    public void onReady()
    {
        // update navigation if it is pending
        if (owner.hasReferenceParam())
        {
            // Skipped entirely when no reference parameter is present.
            owner.navigateToLink();
            owner.reloadCurrentPage();
        }
    }
}
