package reader.core.app.lib.common.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import reader.core.app.lib.bible.books.Book;
import reader.core.app.lib.bible.books.BookCollection;
import reader.core.app.lib.bible.display.LayoutMode;
import reader.core.app.lib.bible.layouts.Layouts;
import reader.core.app.lib.common.config.links.DeepLinkConfig;
import reader.core.app.lib.common.config.styles.Style;
import reader.core.app.lib.common.config.styles.Styles;
import reader.core.app.lib.common.settings.FeatureSettings;

/**
 * The configuration of the display: fonts, styles and colour themes, features, layouts,
 * translations and the settings of the app's services. Sizes and the default chapter come from
 * the features "font-size", "font-size-min", "font-size-max", "contents-font-size" and
 * "default-chapter".
 */
public class LayoutManager {

    private final FeatureSettings features = new FeatureSettings();

    private final Styles styles = new Styles();

    private final Layouts layouts = new Layouts();

    private final Map<String, String> translations = new HashMap<>();

    private final List<DownloadItem> downloads = new ArrayList<>();

    private final Set<String> files = new HashSet<>();

    private LayoutMode currentLayout = LayoutMode.SINGLE_PANE;

    private String colorTheme = "Normal";

    private String uiLanguage = "";

    private boolean scrollToVerse;

    private String aboutText = "";

    private AccessConfig access = new AccessConfig(AccessMode.NO_CODE, false, new ArrayList<String>());

    private DeepLinkConfig deepLinkConfig = new DeepLinkConfig(false, false);

    private ServiceConfig serviceConfig = new ServiceConfig(false);

    private AnalyticsSettings analyticsSettings = new AnalyticsSettings(false);

    public int getFontSize() {
        return features.getInt("font-size");
    }

    public void setFontSize(int size) {
        features.setString("font-size", Integer.toString(size));
    }

    public int getContentsFontSize() {
        return features.getInt("contents-font-size");
    }

    public void setContentsFontSize(int size) {
        features.setString("contents-font-size", Integer.toString(size));
    }

    public int getMinFontSize() {
        return features.getInt("font-size-min");
    }

    public int getMaxFontSize() {
        return features.getInt("font-size-max");
    }

    public int getDefaultChapter() {
        return features.getInt("default-chapter");
    }

    public String getColorTheme() {
        return colorTheme;
    }

    public void setColorTheme(String colorTheme) {
        this.colorTheme = colorTheme;
    }

    public List<String> getColorThemes() {
        return new ArrayList<>(styles.getThemeNames());
    }

    public String getBackgroundColor() {
        return getStyleProperty("body", "background-color");
    }

    /**
     * Returns a property of a selector in the current colour theme, or null.
     */
    public String getStyleProperty(String selector, String property) {
        return styles.getProperty(colorTheme, selector, property);
    }

    /**
     * The style of a selector in the current theme; a style for "selector.COLLECTION_ID" or
     * "selector.BOOK_ID" adds to it.
     */
    public Style getStyle(String selector, BookCollection collection, Book book) {
        Style result = new Style();
        List<String> names = new ArrayList<>();
        names.add(selector);
        if (collection != null) {
            names.add(selector + "." + collection.getId());
        }
        if (book != null) {
            names.add(selector + "." + book.getId());
        }
        for (String name : names) {
            result.getProperties().putAll(styles.get(null, name).getProperties());
            result.getProperties().putAll(styles.get(colorTheme, name).getProperties());
        }
        return result;
    }

    public Styles getStyles() {
        return styles;
    }

    public FeatureSettings getFeatures() {
        return features;
    }

    public boolean isFeatureEnabled(String name) {
        return features.getBoolean(name);
    }

    public boolean isAnnotationsEnabled() {
        return features.getBoolean("annotations");
    }

    public Layouts getLayouts() {
        return layouts;
    }

    public LayoutMode getCurrentLayout() {
        return currentLayout;
    }

    public void setCurrentLayout(LayoutMode currentLayout) {
        this.currentLayout = currentLayout;
    }

    public void setUiLanguage(String uiLanguage) {
        this.uiLanguage = uiLanguage != null ? uiLanguage : "";
    }

    /**
     * Whether the viewer scrolls to the selected verse (set when opening from history or search).
     */
    public boolean isScrollToVerse() {
        return scrollToVerse;
    }

    public void setScrollToVerse(boolean scrollToVerse) {
        this.scrollToVerse = scrollToVerse;
    }

    public void addTranslation(String language, String key, String text) {
        translations.put(language.isEmpty() ? key : language + ":" + key, text);
    }

    /**
     * The text for a key in the user interface language, else the default text, else the key.
     */
    public String translate(String key) {
        String result = translations.get(uiLanguage + ":" + key);
        if (result == null) {
            result = translations.get(key);
        }
        return result != null ? result : key;
    }

    public String getAboutText() {
        return aboutText;
    }

    public void setAboutText(String aboutText) {
        this.aboutText = aboutText;
    }

    public List<DownloadItem> getDownloads() {
        return downloads;
    }

    public String getShareLink() {
        return features.getString("share-link");
    }

    public AccessConfig getAccess() {
        return access;
    }

    public void setAccess(AccessConfig access) {
        this.access = access;
    }

    public DeepLinkConfig getDeepLinkConfig() {
        return deepLinkConfig;
    }

    public void setDeepLinkConfig(DeepLinkConfig deepLinkConfig) {
        this.deepLinkConfig = deepLinkConfig;
    }

    public ServiceConfig getServiceConfig() {
        return serviceConfig;
    }

    public void setServiceConfig(ServiceConfig serviceConfig) {
        this.serviceConfig = serviceConfig;
    }

    public AnalyticsSettings getSettings() {
        return analyticsSettings;
    }

    public void setSettings(AnalyticsSettings analyticsSettings) {
        this.analyticsSettings = analyticsSettings;
    }

    /**
     * Records a file of the project (book, audio, image), relative to the assets.
     */
    public void addFile(String relativePath) {
        files.add(relativePath);
    }

    public boolean exists(String relativePath) {
        return files.contains(relativePath);
    }

    /**
     * Ends the setup after loading: an unknown colour theme becomes the first theme, and the font
     * size is kept between the minimum and maximum.
     */
    public void completeSetup() {
        List<String> themes = getColorThemes();
        if (!themes.isEmpty() && !themes.contains(colorTheme)) {
            colorTheme = themes.get(0);
        }
        if (getMaxFontSize() > 0) {
            setFontSize(Math.max(getMinFontSize(), Math.min(getMaxFontSize(), getFontSize())));
        }
    }
}
