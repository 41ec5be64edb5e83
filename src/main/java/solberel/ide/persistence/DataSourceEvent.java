/*
 * Carries the changed data source and an int kind of change to a DataSourceListener; both values
 * are fixed when the event is built.
 */
package solberel.ide.persistence;

import solberel.ide.model.DBConnection;

/**
 * A data source that was added or removed.
 */
public class DataSourceEvent {

    private int type;
    private DBConnection connection;

    public DataSourceEvent(int type, DBConnection connection) {
        this.type = type;
        this.connection = connection;
    }

    public int getType() {
        return type;
    }

    public DBConnection getConnection() {
        return connection;
    }
}
