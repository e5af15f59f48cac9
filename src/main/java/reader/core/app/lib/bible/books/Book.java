package reader.core.app.lib.bible.books;

import java.util.ArrayList;
import java.util.List;

import reader.core.app.lib.common.settings.ResourceFile;

/**
 * A book of a collection: its names, file, chapters (from the configuration, filled when its
 * file is read) and introduction.
 */
public class Book {

    private final String id;

    private final String name;

    private final String shortName;

    private final String abbreviation;

    private final String filename;

    private final BookType type;

    private final BookFormat format;

    private final List<Chapter> chapters = new ArrayList<>();

    private final List<ResourceFile> resourceFiles = new ArrayList<>();

    private Chapter introduction;

    private Chapter currentChapter;

    private String header;

    private String songListFile;

    private String referenceListFile;

    private ItemList songList;

    private ItemList referenceList;

    private String audioFile;

    private boolean readOnly;

    private boolean loadDeferred;

    private int loadStage;

    private int referenceChapter;

    public Book(String id, String name, String shortName, String abbreviation, String filename, BookType type,
                BookFormat format) {
        this.id = id;
        this.name = name;
        this.shortName = shortName;
        this.abbreviation = abbreviation;
        this.filename = filename;
        this.type = type;
        this.format = format;
    }

    /**
     * A book shown full screen (an HTML page); it uses book-level audio.
     */
    public static boolean isFullScreenBook(Book book) {
        return book != null && book.format == BookFormat.HTML;
    }

    /**
     * A song book whose songs are listed (and open from the song list).
     */
    public static boolean isLinkedSong(Book book) {
        return book != null && book.isSongBook() && book.songList != null;
    }

    /**
     * True when the book names the chapter to open it at.
     */
    public static boolean hasReferenceChapter(Book book) {
        return book != null && book.referenceChapter > 0;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public BookType getType() {
        return type;
    }

    public boolean isSongBook() {
        return type == BookType.SONG_BOOK;
    }

    public BookFormat getFormat() {
        return format;
    }

    /**
     * The book's file, relative to the books folder.
     */
    public String getFilename() {
        return filename;
    }

    /**
     * The file that holds a chapter: the whole book is one file.
     */
    public String getChapterFile(int chapter) {
        return filename;
    }

    /**
     * Returns chapter n, the introduction for 0, or null.
     */
    public Chapter getChapter(int number) {
        if (number == 0) {
            return introduction;
        }
        for (Chapter chapter : chapters) {
            if (chapter.getNumber() == number) {
                return chapter;
            }
        }
        return null;
    }

    public List<Chapter> getChapters() {
        return chapters;
    }

    public int getChapterCount() {
        return chapters.size();
    }

    public Chapter getFirstChapter() {
        return chapters.isEmpty() ? null : chapters.get(0);
    }

    /**
     * The first chapter that is not a placeholder and has verses (or is not loaded yet).
     */
    public Chapter getFirstNonEmptyChapter() {
        for (Chapter chapter : chapters) {
            if (!chapter.isPlaceholder() && (!chapter.isLoaded() || !chapter.getVerseNumbers().isEmpty())) {
                return chapter;
            }
        }
        return null;
    }

    public int getFirstChapterNumber() {
        return chapters.isEmpty() ? 0 : chapters.get(0).getNumber();
    }

    public boolean hasChapter(int number) {
        return getChapter(number) != null;
    }

    public boolean hasIntroduction() {
        return introduction != null;
    }

    public Chapter getIntroduction() {
        return introduction;
    }

    public void setIntroduction(Chapter introduction) {
        this.introduction = introduction;
    }

    /**
     * Adds a chapter in number order (a chapter with the same number is replaced).
     */
    public void addChapter(Chapter chapter) {
        int index = 0;
        while (index < chapters.size() && chapters.get(index).getNumber() < chapter.getNumber()) {
            index++;
        }
        if (index < chapters.size() && chapters.get(index).getNumber() == chapter.getNumber()) {
            chapters.set(index, chapter);
        } else {
            chapters.add(index, chapter);
        }
    }

    public boolean isSingleChapter() {
        return BookCodes.isSingleChapter(id);
    }

    public Chapter getCurrentChapter() {
        return currentChapter;
    }

    void setCurrentChapter(Chapter currentChapter) {
        this.currentChapter = currentChapter;
    }

    public int getReferenceChapter() {
        return referenceChapter;
    }

    public void setReferenceChapter(int referenceChapter) {
        this.referenceChapter = referenceChapter;
    }

    public boolean hasAudio() {
        return audioFile != null;
    }

    public String getAudioFile() {
        return audioFile;
    }

    public void setAudioFile(String audioFile) {
        this.audioFile = audioFile;
    }

    public boolean isReadOnly() {
        return readOnly || format != BookFormat.SFM;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * The book's header (\id, \h, \toc, \mt lines); null until the book's text is read.
     */
    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public boolean isContentLoaded() {
        return header != null;
    }

    /**
     * True while a chapter holds edits (the book must not be unloaded).
     */
    public boolean isLocked() {
        for (Chapter chapter : chapters) {
            if (chapter.isEdited()) {
                return true;
            }
        }
        return introduction != null && introduction.isEdited();
    }

    /**
     * Frees the text of the book; the chapters stay and are read again on the next load.
     */
    public void unload() {
        header = null;
        for (Chapter chapter : chapters) {
            chapter.unload();
        }
        if (introduction != null) {
            introduction.unload();
        }
    }

    public String getSongListFile() {
        return songListFile;
    }

    public void setSongListFile(String songListFile) {
        this.songListFile = songListFile;
    }

    public String getReferenceListFile() {
        return referenceListFile;
    }

    public void setReferenceListFile(String referenceListFile) {
        this.referenceListFile = referenceListFile;
    }

    public ItemList getSongList() {
        return songList;
    }

    public void setSongList(ItemList songList) {
        this.songList = songList;
    }

    public void setReferenceList(ItemList referenceList) {
        this.referenceList = referenceList;
    }

    public boolean hasResourceFiles() {
        return !resourceFiles.isEmpty();
    }

    public List<ResourceFile> getResourceFiles() {
        return resourceFiles;
    }

    public void setLoadDeferred(boolean loadDeferred) {
        this.loadDeferred = loadDeferred;
    }

    /**
     * True when the configuration defers loading the book and it has not been asked for yet.
     */
    public boolean isLoadDeferred() {
        return loadDeferred && loadStage == 0;
    }

    /**
     * 1 marks the book for a later load.
     */
    public void setLoadStage(int loadStage) {
        this.loadStage = loadStage;
    }

    public boolean isLoadPending() {
        return loadStage == 1;
    }

    /**
     * Lets the next load of a pending book read it.
     */
    public void deferLoad() {
        loadStage = 2;
    }

    /**
     * Makes the HTML resources of an HTML book its one chapter.
     */
    public void parseHtml() {
        StringBuilder page = new StringBuilder();
        for (ResourceFile resource : resourceFiles) {
            if (resource.getType() == ResourceFile.ResourceType.HTML && resource.getContent() != null) {
                page.append(resource.getContent());
            }
        }
        if (getChapter(1) == null) {
            addChapter(new Chapter(1));
        }
        getChapter(1).setText(page.toString());
        header = "";
    }
}
