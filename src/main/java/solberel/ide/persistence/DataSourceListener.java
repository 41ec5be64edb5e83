package solberel.ide.persistence;

/**
 * Notified when a data source is added or removed.
 */
public interface DataSourceListener {

    public void dataSourceChanged(DataSourceEvent event);
}
