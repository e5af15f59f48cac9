/*
 * Parses the project configuration XML and loads it into a Library: collections with their books
 * and chapters, features, translations, styles, layouts, contents menus, deep links, access,
 * settings, downloads, service and analytics. The caller sets the library, OS version and input,
 * then calls parse. parse reads each section from the root, pushes most values into the library's
 * LayoutManager, selects the default layout, refreshes the library's layout and marks it loaded.
 * Small static helpers turn DOM attributes into element lists, strings with fallbacks, booleans
 * and integers.
 */
package reader.core.app.lib.bible.io.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import reader.core.app.lib.bible.books.Book;
import reader.core.app.lib.bible.books.BookCollection;
import reader.core.app.lib.bible.books.BookFormat;
import reader.core.app.lib.bible.books.BookType;
import reader.core.app.lib.bible.books.Chapter;
import reader.core.app.lib.bible.books.Library;
import reader.core.app.lib.bible.books.Reference;
import reader.core.app.lib.bible.contents.ContentsConfig;
import reader.core.app.lib.bible.contents.ContentsItem;
import reader.core.app.lib.bible.contents.ContentsMenu;
import reader.core.app.lib.bible.contents.ContentsTitle;
import reader.core.app.lib.bible.contents.NavigationMode;
import reader.core.app.lib.bible.contents.StartOption;
import reader.core.app.lib.bible.display.LayoutMode;
import reader.core.app.lib.bible.layouts.Layout;
import reader.core.app.lib.common.config.AccessConfig;
import reader.core.app.lib.common.config.AccessMode;
import reader.core.app.lib.common.config.AnalyticsSettings;
import reader.core.app.lib.common.config.DownloadItem;
import reader.core.app.lib.common.config.LayoutManager;
import reader.core.app.lib.common.config.ServiceConfig;
import reader.core.app.lib.common.config.links.DeepLinkConfig;
import reader.core.app.lib.common.config.links.DeepLinkPrefix;
import reader.core.app.lib.common.config.settings.Setting;
import reader.core.app.lib.common.config.styles.Style;
import reader.core.app.lib.common.settings.ResourceFile;

/**
 * Reads the project's configuration (config.xml, see the sample in the assets) into the Library.
 */
public class ConfigReader {

    private Library library;

    private String osVersion;

    private InputStream input;

    public void setWorkspace(Library library) {
        this.library = library;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setInput(InputStream input) {
        this.input = input;
    }

    /**
     * Collects every descendant element with the tag, not only direct children, in document order,
     * because getElementsByTagName is recursive.
     */
    private static List<Element> elements(Element parent, String tag) {
        List<Element> result = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            result.add((Element) nodes.item(i));
        }
        return result;
    }

    /**
     * Returns the fallback only when the attribute is absent; a present but empty attribute
     * returns the empty string.
     */
    private static String attribute(Element element, String name, String fallback) {
        return element.hasAttribute(name) ? element.getAttribute(name) : fallback;
    }

    /**
     * Only the exact, case-sensitive value "true" counts, and a missing attribute gives false.
     */
    private static boolean flag(Element element, String name) {
        return "true".equals(element.getAttribute(name));
    }

    /**
     * A missing attribute gives 0. A present value is trimmed but must then be an integer,
     * otherwise NumberFormatException propagates, as it does for an empty chapters attribute.
     */
    private static int number(Element element, String name) {
        return element.hasAttribute(name) ? Integer.parseInt(element.getAttribute(name).trim()) : 0;
    }

    /**
     * Parser setup and syntax errors are rethrown as IOException, so callers handle a single
     * checked exception type.
     */
    public static Element readXml(InputStream input) throws IOException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input).getDocumentElement();
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e);
        }
    }

    public void parse() throws IOException {
        Element root = readXml(input);
        // Device stores a null version as an empty string.
        library.getDevice().setOsVersion(osVersion);
        library.setName(root.getAttribute("name"));
        LayoutManager config = library.getLayoutManager();
        // Collections are read before layouts, though layouts only keep collection ids and look
        // them up when CollectionList.get is called.
        for (Element element : elements(root, "collection")) {
            readCollection(element);
        }
        for (Element element : elements(root, "feature")) {
            config.getFeatures().setString(element.getAttribute("name"), element.getAttribute("value"));
        }
        for (Element element : elements(root, "translation")) {
            config.addTranslation(element.getAttribute("lang"), element.getAttribute("key"), element.getTextContent());
        }
        for (Element element : elements(root, "style")) {
            // The style is the one that getStyles returns for the theme (null when absent) and
            // selector. Every other attribute is copied onto it as a property, e.g. <style
            // selector="p" font-size="12"/> sets font-size to 12 on p.
            Style style = config.getStyles().get(attribute(element, "theme", null), element.getAttribute("selector"));
            NamedNodeMap attributes = element.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                Node node = attributes.item(i);
                if (!node.getNodeName().equals("selector") && !node.getNodeName().equals("theme")) {
                    style.setProperty(node.getNodeName(), node.getNodeValue());
                }
            }
        }
        // When several layouts elements exist, the last one's default wins.
        for (Element element : elements(root, "layouts")) {
            config.getLayouts().setDefaultType(LayoutMode.fromName(element.getAttribute("default")));
        }
        for (Element element : elements(root, "layout")) {
            Layout layout = readLayout(element);
            // Both pane sizes are always set, defaulting to 50 when missing; a non-numeric value
            // throws NumberFormatException.
            for (String size : new String[] {"size-portrait", "size-landscape"}) {
                layout.getProperties().setInt(size, Integer.parseInt(attribute(element, size, "50")));
            }
            // Sync is a whitespace-separated list. A missing attribute splits into one empty
            // string, which is also passed to setEnabled.
            for (String option : attribute(element, "sync", "").split("\\s+")) {
                layout.getSyncOptions().setEnabled(option);
            }
            config.getLayouts().add(layout);
        }
        for (Element element : elements(root, "contents")) {
            readContents(element);
        }
        // Here and in the deep-links, access, service and analytics sections, each element calls a
        // setter, so a repeated element replaces the earlier one.
        for (Element element : elements(root, "about")) {
            config.setAboutText(element.getTextContent().trim());
        }
        for (Element element : elements(root, "deep-links")) {
            // Deep links take their enabled and deferred switches from attributes, and one trimmed
            // prefix from each prefix child.
            DeepLinkConfig deepLinks = new DeepLinkConfig(flag(element, "enabled"), flag(element, "deferred"));
            for (Element prefix : elements(element, "prefix")) {
                deepLinks.getPrefixes().add(new DeepLinkPrefix(prefix.getTextContent().trim()));
            }
            config.setDeepLinkConfig(deepLinks);
        }
        for (Element element : elements(root, "access")) {
            // Code hashes are the trimmed text of the code-hash children. The mode falls back to
            // NO_CODE for any value other than code-required.
            List<String> hashes = new ArrayList<>();
            for (Element hash : elements(element, "code-hash")) {
                hashes.add(hash.getTextContent().trim());
            }
            AccessConfig access = new AccessConfig(AccessMode.fromName(element.getAttribute("mode")),
                    flag(element, "users"), hashes);
            for (Element string : elements(element, "string")) {
                access.getStrings().setString(string.getAttribute("key"), string.getTextContent());
            }
            config.setAccess(access);
        }
        for (Element element : elements(root, "setting")) {
            // The type defaults to checkbox. Each option adds its value and its label at the same
            // index, so the two lists stay parallel.
            Setting setting = new Setting(element.getAttribute("key"), element.getAttribute("title"),
                    attribute(element, "type", "checkbox"), element.getAttribute("default"));
            for (Element option : elements(element, "option")) {
                setting.getValues().add(option.getAttribute("value"));
                setting.getLabels().add(option.getTextContent());
            }
            library.getSettingsList().getSettings().add(setting);
        }
        for (Element element : elements(root, "download")) {
            config.getDownloads().add(new DownloadItem(element.getAttribute("title"), element.getAttribute("url"),
                    element.getAttribute("filename")));
        }
        for (Element element : elements(root, "service")) {
            config.setServiceConfig(new ServiceConfig(flag(element, "enabled")));
        }
        for (Element element : elements(root, "analytics")) {
            config.setSettings(new AnalyticsSettings(flag(element, "enabled")));
        }
        // setLoaded is reached only if every section parsed without throwing, so the flag is never
        // set after a failed parse.
        config.setCurrentLayout(config.getLayouts().getDefaultType());
        library.refreshLayout();
        library.setLoaded(true);
    }

    private void readCollection(Element element) {
        // The direction is right-to-left only for the exact value rtl.
        BookCollection collection = new BookCollection(element.getAttribute("id"), element.getAttribute("name"),
                element.getAttribute("abbreviation"), "rtl".equals(element.getAttribute("direction")),
                element.getAttribute("digits"));
        for (Element item : elements(element, "book")) {
            String name = item.getAttribute("name");
            // The short name and abbreviation fall back to the full name when missing. The format
            // is HTML only for the exact value html, and SFM for anything else.
            Book book = new Book(item.getAttribute("id"), name, attribute(item, "short-name", name),
                    attribute(item, "abbreviation", name), item.getAttribute("file"),
                    BookType.fromName(item.getAttribute("type")),
                    "html".equals(item.getAttribute("format")) ? BookFormat.HTML : BookFormat.SFM);
            // Creates chapters 1 through the chapters count; a missing count gives 0 and so no
            // numbered chapters.
            for (int number = 1; number <= number(item, "chapters"); number++) {
                book.addChapter(new Chapter(number));
            }
            // The introduction is chapter 0 and is created only when intro is true.
            if (flag(item, "intro")) {
                book.setIntroduction(new Chapter(0));
            }
            // Audio with a chapter attribute attaches to that chapter, creating it when getChapter
            // returns null; e.g. audio for chapter 5 in a book with chapters="3" adds chapter 5.
            // Without the attribute, the file becomes the book's audio.
            for (Element audio : elements(item, "audio")) {
                if (audio.hasAttribute("chapter")) {
                    Chapter chapter = book.getChapter(number(audio, "chapter"));
                    if (chapter == null) {
                        chapter = new Chapter(number(audio, "chapter"));
                        book.addChapter(chapter);
                    }
                    chapter.setAudioFile(audio.getAttribute("file"));
                } else {
                    book.setAudioFile(audio.getAttribute("file"));
                }
            }
            // The type is upper-cased and passed to valueOf, so an unknown or missing type throws
            // IllegalArgumentException.
            for (Element resource : elements(item, "resource")) {
                book.getResourceFiles().add(new ResourceFile(resource.getAttribute("file"),
                        attribute(resource, "local", null),
                        ResourceFile.ResourceType.valueOf(resource.getAttribute("type").toUpperCase())));
            }
            book.setSongListFile(attribute(item, "song-list", null));
            book.setReferenceListFile(attribute(item, "reference-list", null));
            book.setReadOnly(flag(item, "readonly"));
            book.setLoadDeferred(flag(item, "deferred"));
            // start-chapter defaults to 0 when missing.
            book.setReferenceChapter(number(item, "start-chapter"));
            collection.getBooks().add(book);
        }
        // The collection is added to the library only after all its books are built.
        library.getAllCollections().add(collection);
    }

    private Layout readLayout(Element element) {
        // The mode comes from the mode attribute, then the layout attribute, then an empty name.
        // Contents items reach this method with only layout set.
        Layout layout = new Layout(LayoutMode.fromName(attribute(element, "mode", attribute(element, "layout", ""))),
                library);
        // Trimming and the empty check skip the single empty token that a missing or blank
        // attribute produces.
        for (String id : element.getAttribute("collections").trim().split("\\s+")) {
            if (!id.isEmpty()) {
                layout.getBookCollections().addById(id);
            }
        }
        return layout;
    }

    private void readContents(Element element) {
        // Start is GO_TO_PREVIOUS_REFERENCE only for previous, otherwise CONTENTS. Navigation is
        // DRAWER_NAVIGATION only for drawer, otherwise UP_NAVIGATION. The title is null when the
        // attribute is absent.
        ContentsConfig contents = new ContentsConfig(
                "previous".equals(element.getAttribute("start")) ? StartOption.GO_TO_PREVIOUS_REFERENCE
                        : StartOption.CONTENTS,
                "drawer".equals(element.getAttribute("navigation")) ? NavigationMode.DRAWER_NAVIGATION
                        : NavigationMode.UP_NAVIGATION,
                element.hasAttribute("title") ? new ContentsTitle(element.getAttribute("title")) : null);
        for (Element menuElement : elements(element, "menu")) {
            ContentsMenu menu = new ContentsMenu(menuElement.getAttribute("id"), menuElement.getAttribute("title"));
            for (Element entry : elements(menuElement, "item")) {
                // The reference, target menu id and layout are each null when their attribute is
                // absent; the layout is read from this same item element.
                menu.getItems().add(new ContentsItem(entry.getAttribute("title"), entry.getAttribute("subtitle"),
                        entry.hasAttribute("ref") ? new Reference(entry.getAttribute("ref")) : null,
                        attribute(entry, "menu", null), entry.hasAttribute("layout") ? readLayout(entry) : null));
            }
            contents.getMenus().add(menu);
        }
        // With several contents elements, the last one replaces the earlier config.
        library.setContentsConfig(contents);
    }
}
