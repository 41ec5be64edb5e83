package solberel.ide.model;

/**
 * Notified when a part of the EJB project model changes.
 */
public interface EJBModelListener {

    public void modelChanged(EJBModelEvent event);
}
