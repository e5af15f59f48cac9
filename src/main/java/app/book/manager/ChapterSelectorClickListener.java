/*
 * Every click on the attached view is passed to the owning activity, which shows the chapter
 * selector. The clicked view is not used.
 */
package app.book.manager;

class ChapterSelectorClickListener implements android.view.View.OnClickListener {

    ChapterSelectorClickListener(BibleActivity owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(android.view.View v) {
        owner.showChapterSelector();
    }

    private final BibleActivity owner;
}
