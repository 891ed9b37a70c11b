/*
 * Pairs a JDBC Connection with a public, mutable enabled flag; the one-argument constructor sets
 * that flag to true.
 */
package LanveZo;

import java.sql.Connection;

public class ConnectionWrapper {

    public Connection connection;
    public boolean enabled = true;

    public ConnectionWrapper(Connection connection) {
        this(connection, true);
    }

    public ConnectionWrapper(Connection connection, boolean enabled) {
        this.connection = connection;
        this.enabled = enabled;
    }
}
