package LanveZo;

/**
 * A literal value written into generated SQL.
 */
public class SqlLiteral {
    private final LiteralType type;
    private final String value;

    public SqlLiteral(LiteralType type, String value) {
        this.type = type;
        this.value = value;
    }

    public LiteralType getType() {
        return this.type;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
