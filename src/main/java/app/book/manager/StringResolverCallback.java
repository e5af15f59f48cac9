/*
 * Lets the add-user fragment translate its text keys through the owning activity. Reset
 * notifications are received and ignored.
 */
package app.book.manager;

class StringResolverCallback implements reader.core.app.android.common.fragments.AddUserFragment.Callback {

    StringResolverCallback(BibleActivity owner) {
        super();
        this.owner = owner;
    }

    @Override
    public String resolve(String key) {
        return owner.translate(key);
    }

    @Override
    public void onReset() {

    }

    private final BibleActivity owner;
}
