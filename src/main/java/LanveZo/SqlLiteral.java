package LanveZo;

/**
 * A literal value written into generated SQL.
 */
public class SqlLiteral {
    private final String value;

    public SqlLiteral(LiteralType type, String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
