/*
 * Describes one resource with a path, an optional local path and a type, all fixed at
 * construction, plus content that starts null and is filled in later.
 */
package reader.core.app.lib.common.settings;

/**
 * A file a book uses besides its text (script, page or style sheet).
 */
public class ResourceFile {

    public enum ResourceType {
        JAVASCRIPT, HTML, CSS, IMAGE
    }

    private final String path;

    private final String localPath;

    private final ResourceType type;

    /**
     * Content is the only mutable field; it stays null until setContent is called.
     */
    private String content;

    public ResourceFile(String path, String localPath, ResourceType type) {
        this.path = path;
        this.localPath = localPath;
        this.type = type;
    }

    /**
     * A null local path and an empty one both count as having no local copy.
     */
    public boolean hasLocalCopy() {
        return localPath != null && !localPath.isEmpty();
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getPath() {
        return path;
    }

    public ResourceType getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
