package LanveZo;

/**
 * Writes a parsed statement back as SQL text, optionally with a new LIMIT clause and another
 * parameter marker.
 */
public class SqlBuilder {
    private SqlStatement statement;
    private SqlLiteral limit;
    private SqlLiteral offset;
    private SqlFormatOptions formatOptions = SqlFormatOptions.DEFAULT;

    /** Statements keep the text they were written in, so every dialect writes them the same. */
    public static SqlBuilder forDialect(String dialectName) {
        return new SqlBuilder();
    }

    public void setStatement(SqlStatement statement) {
        this.statement = statement;
    }

    public void setLimit(SqlLiteral limit, SqlLiteral offset) {
        this.limit = limit;
        this.offset = offset;
    }

    public void setFormatOptions(SqlFormatOptions formatOptions) {
        this.formatOptions = formatOptions;
    }

    public String toSql() {
        return this.render(this.statement);
    }

    public String render(SqlStatement statement) {
        return statement.toSql(this.formatOptions.getParameterMarker(), this.limit, this.offset);
    }
}
