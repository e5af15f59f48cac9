/*
 * Groups the contents menus with how the contents start, are navigated and are titled. The menu
 * list is mutable and callers fill it through getMenus. Its order decides the home menu, and which
 * menu getMenu returns when two share an id.
 */
package reader.core.app.lib.bible.contents;

import java.util.ArrayList;
import java.util.List;

/**
 * The contents menus (the first is the home menu) and how they are used.
 */
public class ContentsConfig {

    private final List<ContentsMenu> menus = new ArrayList<>();

    private final StartOption startOption;

    private final NavigationMode navigationMode;

    private final ContentsTitle title;

    public ContentsConfig(StartOption startOption, NavigationMode navigationMode, ContentsTitle title) {
        this.startOption = startOption;
        this.navigationMode = navigationMode;
        this.title = title;
    }

    public List<ContentsMenu> getMenus() {
        return menus;
    }

    /**
     * Scans in list order and returns null when no menu has this id.
     */
    public ContentsMenu getMenu(String id) {
        for (ContentsMenu menu : menus) {
            if (menu.getId().equals(id)) {
                return menu;
            }
        }
        return null;
    }

    public ContentsMenu getHomeMenu() {
        // Returns null rather than throwing while no menu has been added.
        return menus.isEmpty() ? null : menus.get(0);
    }

    public StartOption getStartOption() {
        return startOption;
    }

    public NavigationMode getNavigationMode() {
        return navigationMode;
    }

    public boolean hasTitle() {
        return title != null;
    }

    public ContentsTitle getTitle() {
        return title;
    }
}
