/*
 * Any click on the attached view asks the owning activity to leave the editor. Which view was
 * clicked is not used.
 */
package app.book.manager;

class ExitEditorClickListener implements android.view.View.OnClickListener {

    ExitEditorClickListener(BibleActivity owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(android.view.View v) {
        owner.exitEditor();
    }

    private final BibleActivity owner;
}
