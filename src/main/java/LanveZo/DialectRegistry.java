package LanveZo;

/**
 * Creates the dialect of the server this back end talks to.
 */
public class DialectRegistry {
    public static final DialectRegistry DEFAULT = new DialectRegistry("MySQL");
    private final String dialectName;

    private DialectRegistry(String dialectName) {
        this.dialectName = dialectName;
    }

    public SqlDialect createDialect() {
        return new SqlDialect(this.dialectName);
    }
}
