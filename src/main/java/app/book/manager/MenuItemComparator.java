/*
 * Orders menu items in ascending order of the owner's priority number, so a lower number sorts
 * first. For example, priorities 2 and 5 give -1, and equal priorities give 0.
 */
package app.book.manager;

class MenuItemComparator implements java.util.Comparator<android.view.MenuItem> {

    MenuItemComparator(BibleActivity owner) {
        super();
        this.owner = owner;
    }

    @Override
    public int compare(android.view.MenuItem lhs, android.view.MenuItem rhs) {
        int order1 = owner.menuItemPriority(lhs);
        int order2 = owner.menuItemPriority(rhs);
        return (order1 > order2 ? 1 : (order1 < order2 ? -1 : 0));
    }

    private final BibleActivity owner;
}
