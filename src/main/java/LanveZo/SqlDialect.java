package LanveZo;

/**
 * The SQL dialect a context speaks, by name.
 */
public class SqlDialect {
    private final String name;

    public SqlDialect(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
