package solberel.ide.ui;

/**
 * implemented by panels hosting environment and resource references
 */
 
public interface ResourceInterface {
    /**
     * Adds a new entry or saves edits to the selected one.
     */
    public void updateResource();
    public void deleteResource();
    public void newResource();
}
