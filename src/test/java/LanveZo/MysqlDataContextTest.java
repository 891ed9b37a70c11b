/*
 * Runs MysqlDataContext and ReconnectingWrapper against the server in TestSettings, on tables, a
 * view and a procedure whose names get a per-process prefix through t(). BeforeAll creates these
 * objects once and AfterAll drops them, each on a context of its own. Every test gets a fresh
 * context from BeforeEach with both tables emptied, and AfterEach closes it. SQL goes through run,
 * which wraps it in a QueryRequest. rows reads column 0 of each row as text.
 */
package LanveZo;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** MysqlDataContext and ReconnectingWrapper against the MariaDB of TestSettings. */
class MysqlDataContextTest {
    static final String DB = TestSettings.MYSQL_DATABASE;
    /** Fixture names carry the process id, so that runs of other checkouts on the same server do not meet. */
    static final String PREFIX = "dc" + ProcessHandle.current().pid() + "_";
    /**
     * The current test's context, opened in openContext and closed in closeContext.
     */
    MysqlDataContext dc;

    static String t(String sql) {
        return sql.replace("dc_", PREFIX);
    }

    /**
     * Connection settings as named properties. Only the password varies, so a test can build a
     * login that fails.
     */
    static ConnectionImpl props(String password) {
        ConnectionImpl c = new ConnectionImpl();
        c.setProperty("Server", TestSettings.MYSQL_HOST);
        c.setProperty("Port", String.valueOf(TestSettings.MYSQL_PORT));
        c.setProperty("User", TestSettings.MYSQL_USER);
        c.setProperty("Password", password);
        c.setProperty("Database", DB);
        return c;
    }

    static MysqlDataContext open() throws Exception {
        MysqlDataContext c = new MysqlDataContext(props(TestSettings.MYSQL_PASSWORD));
        c.open();
        return c;
    }

    static QueryOutcome run(ParentContext c, String sql, Parameter... params) throws Exception {
        // With no parameters, execute receives null rather than an empty list, and options 0.
        ParameterList list = null;
        if (params.length > 0) {
            list = new ParameterList();
            for (Parameter p : params) {
                list.add(p);
            }
        }
        return c.execute(new QueryRequest(BatchQuery.parse(sql)), list, 0);
    }

    static List<String> rows(QueryOutcome result) throws Exception {
        // The cast holds only for statements that return a result set. The set is closed after
        // reading, so a result can be read only once.
        MySqlResultSet rs = (MySqlResultSet) result;
        List<String> values = new ArrayList<String>();
        while (rs.next()) {
            values.add(String.valueOf(rs.getObjectValue(0, Types.VARCHAR)));
        }
        rs.close();
        return values;
    }

    static Parameter in(String value) {
        // Every input parameter made here is named p and sent as VARCHAR.
        return new Parameter("p", Parameter.INPUT, Types.VARCHAR, value);
    }

    @BeforeAll
    static void fixture() throws Exception {
        MysqlDataContext c = open();
        // The view goes before the tables and the child before the parent, so each DROP meets no
        // object that still depends on it. The procedure body is a single SET statement.
        for (String sql : new String[]{t("DROP VIEW IF EXISTS dc_v_parent"), t("DROP TABLE IF EXISTS dc_child"), t("DROP TABLE IF EXISTS dc_parent"), t("DROP PROCEDURE IF EXISTS dc_p_add"),
                t("CREATE TABLE dc_parent (id INT UNSIGNED AUTO_INCREMENT PRIMARY KEY, name VARCHAR(40) NOT NULL, UNIQUE KEY uq_name(name)) ENGINE=InnoDB"),
                t("CREATE TABLE dc_child (id INT PRIMARY KEY, parent_id INT UNSIGNED, note TEXT, big BIGINT, d DECIMAL(10,2), b BLOB, CONSTRAINT dc_fk_parent FOREIGN KEY (parent_id) REFERENCES dc_parent(id)) ENGINE=InnoDB"),
                t("CREATE VIEW dc_v_parent AS SELECT id, name FROM dc_parent"),
                t("CREATE PROCEDURE dc_p_add(IN a INT, IN b INT, OUT s INT) SET s = a + b")}) {
            ((MySqlResultSet) run(c, sql)).close();
        }
        c.close();
    }

    @AfterAll
    static void dropFixture() throws Exception {
        MysqlDataContext c = open();
        // Same order as the setup: the view and the child go before the parent they refer to.
        for (String sql : new String[]{t("DROP VIEW dc_v_parent"), t("DROP TABLE dc_child"), t("DROP TABLE dc_parent"), t("DROP PROCEDURE dc_p_add")}) {
            ((MySqlResultSet) run(c, sql)).close();
        }
        c.close();
    }

    @BeforeEach
    void openContext() throws Exception {
        dc = open();
        // Child rows go first because dc_child's foreign key points at dc_parent.
        run(dc, t("DELETE FROM dc_child"));
        run(dc, t("DELETE FROM dc_parent"));
    }

    @AfterEach
    void closeContext() throws Exception {
        // The switch is static, so without this reset a test that turns it on would change every
        // later test.
        PacketUtil.databasesAsSchemas = false;
        dc.close();
    }

    @Test
    void lifecycle() throws Exception {
        // open() on a context that is already open fails rather than starting a second session.
        Exception again = assertThrows(DataContextException.class, () -> dc.open());
        assertEquals("The connection is already open.", again.getMessage());
        dc.testConnection();
        dc.close();
        // Once closed, metadata and session calls all fail with the same message.
        for (org.junit.jupiter.api.function.Executable call : new org.junit.jupiter.api.function.Executable[]{
                () -> dc.getTables(DB, null, null), () -> dc.getKeys(DB, null, t("dc_child"), 1), () -> dc.isAutoCommit()}) {
            assertEquals("The connection is not open.", assertThrows(DataContextException.class, call).getMessage());
        }
        // A failed open leaves the context closed, so that a later open works.
        MysqlDataContext bad = new MysqlDataContext(props("wrong"));
        // The server's refusal reaches the caller, and testConnection fails because the context
        // stayed closed.
        assertTrue(assertThrows(Exception.class, bad::open).getMessage().contains("Access denied"));
        assertThrows(Exception.class, bad::testConnection);
        // Giving the same context good properties lets the next open succeed.
        bad.setConnectionProps(props(TestSettings.MYSQL_PASSWORD));
        bad.open();
        assertEquals(List.of("1"), rows(run(bad, "SELECT 1")));
        bad.close();
    }

    @Test
    void sessionAndTransactions() throws Exception {
        assertTrue(dc.isAutoCommit());
        // With autocommit off, the insert stays uncommitted and rollback discards it.
        dc.setAutoCommit(false);
        assertFalse(dc.isAutoCommit());
        run(dc, t("INSERT INTO dc_parent(name) VALUES('gone')"));
        dc.rollback();
        dc.setAutoCommit(true);
        // beginTransaction starts a transaction even with autocommit on, and rollback discards it
        // too, so the count is still 0.
        dc.beginTransaction();
        run(dc, t("INSERT INTO dc_parent(name) VALUES('gone')"));
        dc.rollback();
        assertEquals(List.of("0"), rows(run(dc, t("SELECT COUNT(*) FROM dc_parent"))));
        dc.beginTransaction();
        run(dc, t("INSERT INTO dc_parent(name) VALUES('kept')"));
        dc.commit();
        assertEquals(List.of("1"), rows(run(dc, t("SELECT COUNT(*) FROM dc_parent"))));
        // The session variable shows READ-COMMITTED. A level the server lacks gives a general
        // not-supported error.
        dc.setTransactionIsolation(MysqlDataContext.ISOLATION_READ_COMMITTED);
        assertEquals(List.of("READ-COMMITTED"), rows(run(dc, "SELECT @@tx_isolation")));
        assertEquals("Feature is not supported.", assertThrows(DataContextException.class, () -> dc.setTransactionIsolation(MysqlDataContext.ISOLATION_CHAOS)).getMessage());
    }

    @Test
    void metadata() throws Exception {
        assertTrue(names(dc.getDatabases()).contains(DB));
        // By default databases are reported as catalogs, so the schema list is empty.
        assertEquals(0, dc.getSchemas(null).length);
        TableInfo[] tables = dc.getTables(DB, null, null);
        assertTrue(names(tables).containsAll(List.of(t("dc_parent"), t("dc_child"))));
        // getTables lists base tables only; the view comes from getViews.
        assertFalse(names(tables).contains(t("dc_v_parent")));
        assertEquals(DB, tables[0].getCatalog());
        assertNull(tables[0].getSchema());
        assertEquals("TABLE", tables[0].getType());
        TableInfo[] views = dc.getViews(DB, null, null);
        assertTrue(names(views).contains(t("dc_v_parent")));
        assertEquals("VIEW", views[0].getType());

        ColumnMetadata[] child = dc.getColumns(DB, null, t("dc_child"));
        assertEquals(6, child.length);
        // Type code and size for dc_child's columns in order: id, parent_id, note, big, d, b. INT
        // reports 11 but INT UNSIGNED 10, TEXT is VARCHAR 65535 and BLOB is LONGVARBINARY.
        int[][] typeAndSize = {{Types.INTEGER, 11}, {Types.INTEGER, 10}, {Types.VARCHAR, 65535}, {Types.BIGINT, 20}, {Types.DECIMAL, 10}, {Types.LONGVARBINARY, 65535}};
        for (int i = 0; i < 6; i++) {
            assertEquals(typeAndSize[i][0], child[i].getTypeCode(), child[i].getName());
            assertEquals(typeAndSize[i][1], child[i].getSize(), child[i].getName());
        }
        assertEquals(2, child[4].getScale());
        assertTrue(child[0].isKey());
        // Unsigned shows only in the SystemDataType property, not in the type code.
        assertEquals("INT UNSIGNED", child[1].getProperty("SystemDataType"));
        ColumnMetadata[] parent = dc.getColumns(DB, null, t("dc_parent"));
        assertTrue(parent[0].isAutoIncrement());
        assertFalse(parent[1].isNullable());
        assertTrue(child[2].isNullable());

        IndexInfo[] indexes = dc.getIndexInfo(DB, null, t("dc_parent"));
        // PRIMARY comes first, then the unique key, and each entry carries a column name.
        assertEquals("PRIMARY", indexes[0].getIndexName());
        assertTrue(indexes[0].isPrimary() && indexes[0].isUnique());
        assertEquals("id", indexes[0].getColumnName());
        assertEquals("uq_name", indexes[1].getIndexName());
        assertTrue(indexes[1].isUnique() && !indexes[1].isPrimary());

        ProcedureInfo[] procedures = dc.getProcedures(DB, null, null);
        assertTrue(names(procedures).contains(t("dc_p_add")));
        assertEquals("PROCEDURE", procedures[0].getType());
        ProcedureColumnInfo[] params = dc.getProcedureColumns(DB, null, t("dc_p_add"));
        assertEquals(t("dc_p_add a b s"), params[0].getProcedureName() + " " + params[0].getColumnName() + " " + params[1].getColumnName() + " " + params[2].getColumnName());
        // In this API both IN parameters give 1 and the OUT parameter gives 4, unlike the 2 for
        // OUT in the wire client's parameter list.
        assertEquals("1 1 4", params[0].getDirection() + " " + params[1].getDirection() + " " + params[2].getDirection());

        // The last argument picks the side: 1 gives keys the table holds, 2 keys that point at it.
        // Here both return the same constraint.
        for (ForeignKeyInfo key : new ForeignKeyInfo[]{dc.getKeys(DB, null, t("dc_child"), 1)[0], dc.getKeys(DB, null, t("dc_parent"), 2)[0]}) {
            assertEquals(t("dc_parent.id <- dc_child.parent_id dc_fk_parent"), key.getReferencedTable() + "." + key.getReferencedColumn() + " <- " + key.getTable() + "." + key.getColumn() + " " + key.getForeignKeyName());
            assertEquals(DB, key.getCatalog());
        }
        assertEquals(1, dc.getKeys(DB, null, t("dc_child"), 1).length);
        // dc_parent holds no foreign key of its own, so side 1 gives nothing.
        assertEquals(0, dc.getKeys(DB, null, t("dc_parent"), 1).length);

        // The switch reports databases as schemas, in every lookup.
        PacketUtil.databasesAsSchemas = true;
        // With the switch on, getDatabases is empty, the database is passed and returned as
        // schema, and the catalog is null.
        assertEquals(0, dc.getDatabases().length);
        assertTrue(names(dc.getSchemas(null)).contains(DB));
        assertEquals(DB, dc.getTables(null, DB, null)[0].getSchema());
        assertEquals(DB, dc.getIndexInfo(null, DB, t("dc_parent"))[0].getSchema());
        assertNull(dc.getIndexInfo(null, DB, t("dc_parent"))[0].getCatalog());
    }

    static List<String> names(Object[] infos) {
        List<String> names = new ArrayList<String>();
        for (Object info : infos) {
            // The nested checks choose the name getter by type; anything else is cast to
            // ProcedureInfo.
            names.add(info instanceof DatabaseInfo ? ((DatabaseInfo) info).getName() : info instanceof SchemaInfo ? ((SchemaInfo) info).getSchema()
                    : info instanceof TableInfo ? ((TableInfo) info).getName() : ((ProcedureInfo) info).getName());
        }
        return names;
    }

    @Test
    void statements() throws Exception {
        assertEquals(1, dc.executeDml(new QueryRequest(BatchQuery.parse(t("INSERT INTO dc_parent(name) VALUES('a')")))).getUpdateCount());
        // executeDml gives null for a statement that returns rows.
        assertNull(dc.executeDml(new QueryRequest(BatchQuery.parse("SELECT 1"))));
        // The value, with a quote and a backslash, must come back unchanged through the
        // placeholder.
        UpdateResult insert = (UpdateResult) run(dc, t("INSERT INTO dc_parent(name) VALUES(?)"), in("it's \\ b"));
        assertEquals(1, insert.getUpdateCount());
        assertNotNull(insert.getLastInsertId());
        // The INSERT result carries metadata for both of dc_parent's columns.
        assertEquals(2, insert.getColumnMetadata().length);
        assertEquals("name", insert.getColumnMetadata()[1].getName());
        assertEquals(List.of("a", "it's \\ b"), rows(run(dc, t("SELECT name FROM dc_parent ORDER BY id"))));
        // '?' inside quotes is literal text, not a placeholder, so one parameter is enough.
        assertEquals(List.of("it's \\ b"), rows(run(dc, t("SELECT name FROM dc_parent WHERE name = ? AND '?' = '?'"), in("it's \\ b"))));
        // An INTEGER parameter works where the server needs a number, as in LIMIT.
        assertEquals(List.of("a"), rows(run(dc, t("SELECT name FROM dc_parent ORDER BY id LIMIT ?"), new Parameter("n", Parameter.INPUT, Types.INTEGER, "1"))));
        assertEquals(2, run(dc, t("UPDATE dc_parent SET name = CONCAT(name, 'x')")).getUpdateCount());
        // SET gives an update result with count 0, with or without a parameter.
        assertEquals(0, run(dc, t("SET @dc_v = 1")).getUpdateCount());
        assertInstanceOf(UpdateResult.class, run(dc, "set @x = ?", in("1")));

        // Options 2 gives the layout without rows, 8 at most one row; a LIMIT of the SQL is replaced.
        MySqlResultSet schema = (MySqlResultSet) dc.execute(new QueryRequest(BatchQuery.parse(t("SELECT id, name FROM dc_parent LIMIT 5"))), null, 2);
        assertEquals(2, schema.getResultColumns().length);
        assertEquals(List.of(), rows(schema));
        assertEquals(1, rows(dc.execute(new QueryRequest(BatchQuery.parse(t("SELECT name FROM dc_parent ORDER BY id LIMIT 1, 5"))), null, 8)).size());
        // A trailing space and semicolon do not stop the one-row limit from being applied.
        assertEquals(List.of("1"), rows(dc.execute(new QueryRequest(BatchQuery.parse("SELECT 1 ;")), null, 8)));
        assertEquals(2, run(dc, t("DELETE FROM dc_parent")).getUpdateCount());

        // A procedure call returns its OUT values.
        ParameterList args = new ParameterList().add(new Parameter("b", Parameter.INPUT, Types.INTEGER, "3")).add(new Parameter("a", Parameter.INPUT, Types.INTEGER, "2")).add(new Parameter("s", Parameter.OUTPUT, Types.INTEGER, null));
        // The OUT parameter s enters with no value, and its result comes back as column s.
        MySqlResultSet out = (MySqlResultSet) dc.execute(new QueryRequest(BatchQuery.parse(t("{CALL dc_p_add(?,?,?)}"))), args, 0);
        // The row of OUT values comes loaded.
        assertEquals(5, out.getObjectValue(0, Types.INTEGER));
        assertEquals("s", out.getResultColumns()[0].getName());
        out.close();
        // The procedure takes three parameters but the call gives one, and that is refused.
        assertEquals("The number of parameter names and values do not match.", assertThrows(DataContextException.class, () -> run(dc, t("CALL dc_p_add(?)"), in("1"))).getMessage());
        assertTrue(assertThrows(DataContextException.class, () -> run(dc, "SELEC 1")).getMessage().contains("SQL syntax"));
    }

    @Test
    void busyConnectionUsesAnotherOne() throws Exception {
        for (int i = 0; i < 3; i++) {
            run(dc, t("INSERT INTO dc_parent(name) VALUES(?)"), in("n" + i));
        }
        // The open result keeps reading from its own connection while the following statements
        // run. After the update to n2 commits, the stream still returns n1 as its second row.
        MySqlResultSet streaming = (MySqlResultSet) run(dc, t("SELECT name FROM dc_parent ORDER BY id"));
        assertTrue(streaming.next());
        assertEquals(1, run(dc, t("UPDATE dc_parent SET name = 'x' WHERE name = 'n2'")).getUpdateCount());
        assertEquals(List.of("n1", "x"), rows(run(dc, t("SELECT name FROM dc_parent WHERE name <> 'n0' ORDER BY id"))));
        assertTrue(streaming.next());
        assertEquals("n1", streaming.getObjectValue(0, Types.VARCHAR));
        assertEquals(1, run(dc, t("INSERT INTO dc_parent(name) VALUES('n3')")).getUpdateCount());
        streaming.close();
    }

    @Test
    void batch() throws Exception {
        BatchQuery insert = BatchQuery.parse(t("INSERT INTO dc_parent(name) VALUES(?)"));
        // Both entries reuse one parsed statement with different parameter lists.
        dc.addBatchWithParams(insert, new ParameterList().add(in("x")));
        dc.addBatchWithParams(insert, new ParameterList().add(in("y")));
        // executeBatch returns one update count per entry. Counts and exceptions stay readable by
        // index until clearBatch.
        assertArrayEquals(new int[]{1, 1}, dc.executeBatch());
        assertEquals(2, dc.getBatchSize());
        assertEquals(1, dc.getBatchResult(1));
        assertNull(dc.getBatchException(0));
        dc.clearBatch();
        assertEquals(0, dc.getBatchSize());

        // A failing row records its exception; the others still run.
        dc.addBatchWithParams(insert, new ParameterList().add(in("x")));
        dc.addBatchWithParams(insert, new ParameterList().add(in("z")));
        dc.addBatch(BatchQuery.parse(t("UPDATE dc_parent SET name = 'w' WHERE name = 'z'")));
        // Statements that differ only in the case of a literal are two commands.
        dc.addBatch(BatchQuery.parse(t("UPDATE dc_parent SET name = 'W' WHERE name = 'y'")));
        // Name is unique. Entry 0 repeats x, so it counts 0 and records the error; entry 2 renames
        // z to w. Entry 3 fails because W clashes with w, since the names compare without case.
        // The rows left are w, x and y.
        assertArrayEquals(new int[]{0, 1, 1, 0}, dc.executeBatch());
        assertTrue(dc.getBatchException(0).getMessage().contains("Duplicate entry"));
        assertNull(dc.getBatchException(2));
        assertTrue(dc.getBatchException(3).getMessage().contains("Duplicate entry"));
        assertEquals(List.of("w", "x", "y"), rows(run(dc, t("SELECT name FROM dc_parent ORDER BY name"))));
    }

    @Test
    void quoting() {
        // Surrounding spaces are trimmed. With a single quote, the quote and each backslash are
        // doubled; with a backtick, only the backtick is doubled. Null gives the bare keyword
        // NULL.
        assertEquals("'O''Brien\\\\x'", MysqlDataContext.quoteString(" O'Brien\\x ", "'"));
        assertEquals("`a``b\\`", MysqlDataContext.quoteString("a`b\\", "`"));
        assertEquals("NULL", MysqlDataContext.quoteString(null, "'"));
    }

    @Test
    void reconnectAfterKill() throws Exception {
        String id = rows(run(dc, "SELECT CONNECTION_ID()")).get(0);
        // The wrapper works through dc and is given the properties it uses to reconnect.
        ReconnectingWrapper wrapper = new ReconnectingWrapper(props(TestSettings.MYSQL_PASSWORD), dc);
        MysqlDataContext killer = open();
        // Killing dc's session from another context makes the next call on dc fail as a lost
        // connection.
        run(killer, "KILL CONNECTION " + id);
        killer.close();
        // The wrapper recovers by reconnecting and retrying, which the new connection id confirms.
        assertTrue(names(wrapper.getTables(DB, null, null)).contains(t("dc_parent")));
        assertNotEquals(id, rows(wrapper.execute(new QueryRequest(BatchQuery.parse("SELECT CONNECTION_ID()")), null, 0)).get(0));

        // Other errors are not retried: the session stays. Without a strategy nothing is retried.
        String id2 = rows(run(wrapper, "SELECT CONNECTION_ID()")).get(0);
        assertThrows(DataContextException.class, () -> run(wrapper, "SELEC 1"));
        // The same id after the syntax error shows that no reconnect took place.
        assertEquals(id2, rows(run(wrapper, "SELECT CONNECTION_ID()")).get(0));
        killer = open();
        run(killer, "KILL CONNECTION " + id2);
        killer.close();
        // With null properties the wrapper cannot reconnect, so the killed session's failure
        // reaches the caller.
        ReconnectingWrapper plain = new ReconnectingWrapper(null, dc);
        assertThrows(Exception.class, () -> plain.getTables(DB, null, null));
    }

    @Test
    void operationResultMerge() {
        OperationResult a = new OperationResult();
        OperationResult b = new OperationResult();
        Exception e = new Exception("e");
        a.count = 2;
        b.count = 3;
        b.error = e;
        // merge adds the counts (2 + 3 = 5) and keeps the error; merging an empty result changes
        // neither the count nor the error.
        a.merge(b);
        a.merge(new OperationResult());
        assertEquals(5, a.count);
        assertSame(e, a.error);
    }
}
