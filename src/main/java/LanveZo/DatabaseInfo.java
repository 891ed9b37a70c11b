package LanveZo;

/**
 * A database (catalog) on the server.
 */
public class DatabaseInfo {
    private final String name;

    public DatabaseInfo(String name) {
        this.name = name;
    }

    public static DatabaseInfo[] fromNames(String[] names) {
        DatabaseInfo[] infos = new DatabaseInfo[names.length];
        for (int i = 0; i < names.length; i++) {
            infos[i] = new DatabaseInfo(names[i]);
        }
        return infos;
    }

    public String getName() {
        return this.name;
    }

    /** A database carries no extended properties: null for every name. */
    public String getProperty(String name) {
        return null;
    }
}
