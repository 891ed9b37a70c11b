package LanveZo;

/**
 * A statement to run: its text, its kind from the first keyword, the table it writes to, and
 * whether it calls a procedure ("CALL p(...)" or "{CALL p(...)}").
 */
public class BatchQuery {
    private final String sql;
    private final QueryType queryType;
    private final SqlStatement statement;
    private DataElement select;

    private BatchQuery(String sql, QueryType queryType, SqlStatement statement) {
        this.sql = sql;
        this.queryType = queryType;
        this.statement = statement;
    }

    public static BatchQuery parse(String sql) throws Exception {
        SqlTokenizer lexer = new SqlTokenizer(sql);
        SqlToken token = lexer.isEnd() ? new SqlToken("") : lexer.read();
        if (token.equals("{") && !lexer.isEnd()) {
            token = lexer.read();
        }
        if (token.equals("CALL")) {
            return new BatchQuery(sql, QueryType.CALL, null);
        }
        QueryType type = QueryType.OTHER;
        for (QueryType t : new QueryType[]{QueryType.SELECT, QueryType.INSERT, QueryType.UPDATE, QueryType.DELETE}) {
            if (token.equals(t.name())) {
                type = t;
            }
        }
        QualifiedName target = null;
        if (type == QueryType.INSERT || type == QueryType.UPDATE || type == QueryType.DELETE) {
            // The table follows the modifiers: INSERT [LOW_PRIORITY|DELAYED|HIGH_PRIORITY]
            // [IGNORE] [INTO] t, UPDATE [LOW_PRIORITY] [IGNORE] t, DELETE ... FROM t.
            if (type == QueryType.DELETE) {
                while (!lexer.isEnd() && !lexer.read().equals("FROM")) {
                }
            } else {
                while (!lexer.isEnd() && isModifier(lexer.peek())) {
                    lexer.read();
                }
            }
            if (!lexer.isEnd()) {
                String[] parts = ProcedureNameParser.parseName(lexer);
                target = new QualifiedName(parts[1] == null ? parts[0] : parts[1], null, parts[2]);
            }
        }
        return new BatchQuery(sql, type, new SqlStatement(sql, target));
    }

    private static boolean isModifier(SqlToken token) {
        return token.equals("LOW_PRIORITY") || token.equals("DELAYED") || token.equals("HIGH_PRIORITY") || token.equals("IGNORE") || token.equals("INTO");
    }

    public String getSql() {
        return this.sql;
    }

    public String getCommandText() {
        return this.sql;
    }

    public QueryType getQueryType() {
        return this.queryType;
    }

    /** The parsed statement, or null for a procedure call. */
    public SqlStatement getStatement() {
        return this.statement;
    }

    /** The statement when it writes to a named table, else null. */
    public SqlStatement getTarget() {
        return this.statement != null && this.statement.getObjectName() != null ? this.statement : null;
    }

    public boolean isProcedureCall() {
        return this.queryType == QueryType.CALL;
    }

    /**
     * The SELECT statement's parts (select list, table, WHERE), read from the text on first use;
     * null for any other statement. Only a plain SELECT cols|* FROM table [WHERE ...] is read.
     */
    public DataElement getSelect() throws Exception {
        if (this.select == null && this.queryType == QueryType.SELECT) {
            this.select = DataElement.parse(this.sql);
        }
        return this.select;
    }

    /** The WHERE condition of the SELECT as a row filter; one that passes every row otherwise. */
    public FilterExpression getFilter() throws Exception {
        return new FilterExpression(getSelect() == null ? null : getSelect().getWhere());
    }
}
