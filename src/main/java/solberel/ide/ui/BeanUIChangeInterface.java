package solberel.ide.ui;

/**
 * Told when the kind of the bean being edited changes.
 */
public interface BeanUIChangeInterface {

    public void handleBeanTypeChange(String newBeanType);

    public void handlePersistentTypeChange(String newPersistentType);

    public void handleCmpVersionChange(String newCmpVersion);
}
