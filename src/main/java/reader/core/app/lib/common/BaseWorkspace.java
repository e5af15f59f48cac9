/*
 * Abstract base holding a workspace's name, set by subclasses through the constructor and
 * changeable later with setName.
 */
package reader.core.app.lib.common;

public abstract class BaseWorkspace {

    private String name;

    protected BaseWorkspace(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
