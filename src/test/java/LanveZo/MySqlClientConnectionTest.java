/*
 * Runs MySqlClientConnection against live servers. The plain port serves a shared connection
 * opened once for the class, plus separate clients that tests open and close themselves. The TLS
 * port serves the old-password login, the procedure whose text is withheld, and the TLS checks.
 * Every query goes through a new Protocol and returns a MySqlResultSet, read with getObjectValue
 * by column index and java.sql.Types code. The setup drops and recreates wire_t1 (one row at
 * first) and the three-parameter procedure wire_p1, so each run starts from the same objects.
 */
package LanveZo;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Vector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The wire client's jobs against the MariaDB servers that .ci/run starts. */
class MySqlClientConnectionTest {
    private static MySqlClientConnection c;

    /**
     * Builds a client that is not yet open, varying only port and password. The other constructor
     * arguments are the same for every caller. open() must run before any query.
     */
    static MySqlClientConnection client(int port, String password) {
        return new MySqlClientConnection(new ConnectionImpl(), TestSettings.MYSQL_HOST, port, TestSettings.MYSQL_DATABASE,
                TestSettings.MYSQL_USER, password, false, null, 0, null, null, null);
    }

    static MySqlResultSet query(MySqlClientConnection conn, String sql) throws Exception {
        // The caller closes the returned set, which keeps the connection in step for its next
        // query.
        return new Protocol(sql, 1, conn).executeQuery();
    }

    /**
     * Reads column 0 of the first row as the given type, then closes the set. The test fails if
     * the query returns no row.
     */
    static Object first(MySqlClientConnection conn, String sql, int type) throws Exception {
        MySqlResultSet rs = query(conn, sql);
        assertTrue(rs.next());
        Object v = rs.getObjectValue(0, type);
        rs.close();
        return v;
    }

    @BeforeAll
    static void open() throws Exception {
        c = client(TestSettings.MYSQL_PORT, TestSettings.MYSQL_PASSWORD);
        c.open();
        // Drops come before creates, so objects left by an earlier run do not make CREATE fail.
        for (String sql : new String[] { "DROP TABLE IF EXISTS wire_t1", "DROP PROCEDURE IF EXISTS wire_p1",
                "CREATE TABLE wire_t1(id INT PRIMARY KEY AUTO_INCREMENT, v VARCHAR(10) NOT NULL, b BIT(3) DEFAULT b'101')",
                "INSERT INTO wire_t1(v) VALUES('s')",
                "CREATE PROCEDURE wire_p1(IN a INT, OUT b VARCHAR(20), INOUT c DECIMAL(10,2) UNSIGNED) BEGIN END" }) {
            // DDL and INSERT also return a result set, closed at once so the shared connection can
            // take the next statement.
            query(c, sql).close();
        }
    }

    @AfterAll
    static void close() throws Exception {
        c.close();
    }

    @Test
    void openSetsUpTheSession() throws Exception {
        assertTrue(c.getServerVersion().contains("MariaDB"), c.getServerVersion());
        MySqlResultSet rs = query(c, "SELECT DATABASE(), @@character_set_results, @@character_set_client");
        assertTrue(rs.next());
        assertEquals(TestSettings.MYSQL_DATABASE, rs.getObjectValue(0, Types.VARCHAR));
        // After open, the session has character_set_results as NULL, and a NULL value comes back
        // as Java null.
        assertNull(rs.getObjectValue(1, Types.VARCHAR));
        // the greeting's charset (utf8mb4), not the collation numbered like the thread id
        assertEquals("utf8mb4", rs.getObjectValue(2, Types.VARCHAR));
        rs.close();
        MySqlClientConnection latin = client(TestSettings.MYSQL_PORT, TestSettings.MYSQL_PASSWORD);
        // Properties set before open() take effect in the session. CharacterSet makes 'é' travel
        // as one latin1 byte, which HEX shows, and the server variable net_write_timeout is set to
        // 77.
        latin.setProperty("CharacterSet", "latin1");
        latin.setProperty("net_write_timeout", "77");
        latin.open();
        MySqlResultSet set = query(latin, "SELECT @@character_set_client, @@net_write_timeout, HEX('é')");
        assertTrue(set.next());
        assertEquals("latin1", set.getObjectValue(0, Types.VARCHAR));
        // The numeric server variable comes back as a Long when read as BIGINT.
        assertEquals(77L, set.getObjectValue(1, Types.BIGINT));
        assertEquals("E9", set.getObjectValue(2, Types.VARCHAR));
        set.close();
        latin.close();
    }

    @Test
    void loginErrorsCarryTheirMessages() throws Exception {
        MySqlClientConnection bad = client(TestSettings.MYSQL_PORT, "wrong");
        // A wrong password fails inside open() with a message that starts with the server's SQL
        // state in brackets.
        Exception e = assertThrows(ProtocolException.class, bad::open);
        assertTrue(e.getMessage().startsWith("[28000] Access denied for user"), e.getMessage());
        // the TLS server allows old passwords: it answers with a bare 0xFE, and the 3.23 scramble follows
        MySqlClientConnection old = new MySqlClientConnection(null, TestSettings.MYSQL_HOST, TestSettings.MYSQL_SSL_PORT, null,
                TestSettings.MYSQL_USER + "_old", TestSettings.MYSQL_PASSWORD, false, null, 0, null, null, null);
        // This client passes no ConnectionImpl and no database and still logs in; CURRENT_USER
        // confirms the _old account was matched.
        old.open();
        assertEquals(TestSettings.MYSQL_USER + "_old@%", first(old, "SELECT CURRENT_USER()", Types.VARCHAR));
        old.close();
        // setProperty refuses an unsupported option at once, even on a client whose open failed.
        Exception e2 = assertThrows(ProtocolException.class, () -> bad.setProperty("IntegratedSecurity", "true"));
        assertEquals("The option 'IntegratedSecurity' is not supported.", e2.getMessage());
    }

    @Test
    void valuesAreConverted() throws Exception {
        // One row with one column per conversion: integer, non-ASCII text, NULL, DATETIME(3),
        // DECIMAL(10,2), TIME(1), binary, DATE and a latin1 literal.
        MySqlResultSet rs = query(c, "SELECT 1 a, 'ñ' b, NULL c, CAST('2024-01-02 03:04:05.123' AS DATETIME(3)) d,"
                + " CAST(1.5 AS DECIMAL(10,2)) m, CAST('838:59:59.5' AS TIME(1)) t, x'00ff' bin,"
                + " CAST('2024-02-03' AS DATE) dt, _latin1 x'e9' l1");
        ColumnMetadata[] cols = rs.getResultColumns();
        assertEquals("m", cols[4].getName());
        assertEquals(10, cols[4].getPrecision());
        assertTrue(rs.next());
        assertEquals(1, rs.getObjectValue(0, Types.INTEGER));
        assertEquals("ñ", rs.getObjectValue(1, Types.VARCHAR));
        assertNull(rs.getObjectValue(2, Types.VARCHAR));
        assertEquals("2024-01-02 03:04:05.123", ((DateFormatter) rs.getObjectValue(3, Types.TIMESTAMP)).format("yyyy-MM-dd HH:mm:ss.SSS"));
        assertEquals(new BigDecimal("1.50"), rs.getObjectValue(4, Types.DECIMAL));
        // A TIME is placed on a date-time counted from 1970-01-01. 838 hours is 34 days and 22
        // hours, so 838:59:59.5 prints as 1970-02-04 22:59:59.500.
        assertEquals("1970-02-04 22:59:59.500", ((DateFormatter) rs.getObjectValue(5, Types.TIME)).format("yyyy-MM-dd HH:mm:ss.SSS"));
        assertArrayEquals(new byte[] { 0, (byte) 0xff }, (byte[]) rs.getObjectValue(6, Types.BINARY));
        assertEquals("2024-02-03", ((DateFormatter) rs.getObjectValue(7, Types.DATE)).format("yyyy-MM-dd"));
        // The latin1 byte is decoded using the column's charset, so it reads as é.
        assertEquals("é", rs.getObjectValue(8, Types.VARCHAR));
        // Text that is not a number cannot be read as INTEGER and raises DataContextException.
        assertThrows(DataContextException.class, () -> rs.getObjectValue(1, Types.INTEGER));
        assertFalse(rs.next());
        rs.close();
        // The BIT(3) default b'101' reads as 5 when asked for as BIGINT.
        assertEquals(5L, first(c, "SELECT b FROM wire_t1 LIMIT 1", Types.BIGINT));
        // With ZeroDatesToNull on, a zero date becomes null whether it is read as TIME, DATE or
        // TIMESTAMP. The switch is turned off again because the connection is shared with the
        // other tests.
        c.setProperty("ZeroDatesToNull", "true");
        assertNull(first(c, "SELECT CAST('0000-00-00' AS DATE)", Types.TIME));
        assertNull(first(c, "SELECT CAST('0000-00-00' AS DATE)", Types.DATE));
        assertNull(first(c, "SELECT CAST('0000-00-00' AS DATE)", Types.TIMESTAMP));
        c.setProperty("ZeroDatesToNull", "false");
    }

    @Test
    void headersErrorsAndMoreResults() throws Exception {
        MySqlResultSet ins = query(c, "INSERT INTO wire_t1(v) VALUES('a'),('b')");
        // A two-row INSERT reports update count 2, and its auto-increment id comes back as an
        // Integer.
        assertEquals(2, ins.getUpdateCount());
        assertTrue(((Integer) ins.getLastInsertId()) > 0);
        ins.close();
        // The server's syntax error arrives as DataContextException with the server text, and the
        // connection goes on working afterwards.
        DataContextException e = assertThrows(DataContextException.class, () -> query(c, "SELEC 1"));
        assertTrue(e.getMessage().contains("You have an error in your SQL syntax"), e.getMessage());
        MySqlResultSet two = query(c, "SELECT 1; SELECT 2");
        assertTrue(two.next());
        // checkMoreResults moves to the second statement's result, whose row next() then reads.
        assertTrue(two.checkMoreResults());
        assertTrue(two.next());
        assertEquals(2, two.getObjectValue(0, Types.INTEGER));
        two.close();
        // close() drains the rows left, so the next query on the connection is in step
        MySqlResultSet many = query(c, "SELECT seq FROM seq_1_to_5000");
        assertTrue(many.next());
        many.close();
        // Reading 7 here shows that the leftover rows of the 5000-row result were not taken as
        // this query's reply.
        assertEquals(7, first(c, "SELECT 7", Types.INTEGER));
    }

    @Test
    void schemaCollections() throws Exception {
        // An empty MySqlResultSet with no Protocol is filled by executeSchemaQuery. For TABLES,
        // column 2 holds the table name and column 3 its type.
        MySqlResultSet ds = new MySqlResultSet(null, c);
        c.executeSchemaQuery(ds, "TABLES", TestSettings.MYSQL_DATABASE, "wire_t1", null, null);
        assertTrue(ds.next());
        assertEquals("wire_t1", ds.getObjectValue(2, Types.VARCHAR));
        assertEquals("BASE TABLE", ds.getObjectValue(3, Types.VARCHAR));
        assertFalse(ds.next());
        // the same result set serves a second query
        c.executeSchemaQuery(ds, "COLUMNS", TestSettings.MYSQL_DATABASE, null, "wire_t1", null);
        int n = 0;
        while (ds.next()) {
            n++;
        }
        // Three rows, one for each of wire_t1's columns id, v and b.
        assertEquals(3, n);
        // FOREIGN KEYS takes the database as its second argument and the table as its third,
        // unlike TABLES. wire_t1 has no foreign keys, so there are no rows.
        c.executeSchemaQuery(ds, "FOREIGN KEYS", null, TestSettings.MYSQL_DATABASE, "wire_t1", null);
        assertFalse(ds.next());
        c.executeSchemaQuery(ds, "PROCEDURES", TestSettings.MYSQL_DATABASE, "wire_p1", null, null);
        assertTrue(ds.next());
        ds.close();
        // An unknown collection name is refused with a ProtocolException that names it.
        Exception e = assertThrows(ProtocolException.class, () -> c.executeSchemaQuery(ds, "X", null, null, null, null));
        assertEquals("The function 'X' is not supported.", e.getMessage());
    }

    @Test
    void procedureParameters() throws Exception {
        QualifiedName name = new QualifiedName(TestSettings.MYSQL_DATABASE, null, "wire_p1");
        // Directions 1, 2 and 3 follow IN, OUT and INOUT in the procedure definition. Size,
        // precision and scale come back as strings.
        Vector<ProcedureParamInfo> p = c.getProcedureParameters(name, "PROCEDURE");
        assertEquals(3, p.size());
        assertEquals("a", p.get(0).getName());
        assertEquals(1, p.get(0).getDirection());
        assertEquals("INT", p.get(0).getTypeName());
        assertEquals(2, p.get(1).getDirection());
        assertEquals("20", p.get(1).getSize());
        assertEquals(3, p.get(2).getDirection());
        assertEquals("DECIMAL", p.get(2).getTypeName());
        assertEquals("10", p.get(2).getPrecision());
        assertEquals("2", p.get(2).getScale());
        // A lookup with the name in a different case returns the very same Vector, so the
        // parameter lists are kept under a case-insensitive name.
        assertSame(p, c.getProcedureParameters(new QualifiedName(TestSettings.MYSQL_DATABASE, null, "WIRE_P1"), "PROCEDURE"));
        // a procedure whose text the server withholds (root defines it on the TLS server) is unknown
        MySqlClientConnection other = client(TestSettings.MYSQL_SSL_PORT, TestSettings.MYSQL_PASSWORD);
        other.open();
        Exception e = assertThrows(ProtocolException.class,
                () -> other.getProcedureParameters(new QualifiedName(TestSettings.MYSQL_DATABASE, null, "wire_hidden"), "PROCEDURE"));
        // The message names the database and the procedure.
        assertEquals("Unknown store procedure '" + TestSettings.MYSQL_DATABASE + ".wire_hidden'.", e.getMessage());
        other.close();
    }

    @Test
    void closeEndsTheServerSession() throws Exception {
        MySqlClientConnection other = client(TestSettings.MYSQL_PORT, TestSettings.MYSQL_PASSWORD);
        other.open();
        // The server session id is read before closing, so the process list can be searched for it
        // afterwards.
        Object id = first(other, "SELECT CONNECTION_ID()", Types.BIGINT);
        other.close();
        // A second close on an already closed client must not throw.
        other.close();
        String sql = "SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE ID=" + id;
        long n = 1;
        // The server may remove the session only after close returns. The check therefore polls up
        // to 50 times, 20 ms apart (about one second), until the count reaches 0.
        for (int i = 0; i < 50 && n > 0; i++) {
            Thread.sleep(20);
            n = (Long) first(c, sql, Types.BIGINT);
        }
        assertEquals(0, n);
    }

    @Test
    void tlsOnTheSameSocket() throws Exception {
        MySqlClientConnection tls = client(TestSettings.MYSQL_SSL_PORT, TestSettings.MYSQL_PASSWORD);
        // UseSSL switches the connection to TLS, and SSLServerCert names the certificate the
        // client accepts.
        tls.setProperty("UseSSL", "true");
        tls.setProperty("SSLServerCert", TestSettings.MYSQL_SSL_CERT);
        tls.open();
        MySqlResultSet rs = query(tls, "SHOW STATUS LIKE 'Ssl_version'");
        assertTrue(rs.next());
        // Column 1 of SHOW STATUS is the value, a TLS version string only on an encrypted session.
        assertTrue(((String) rs.getObjectValue(1, Types.VARCHAR)).startsWith("TLSv1."));
        rs.close();
        tls.close();
        // a certificate that does not match SSLServerCert (here a SHA-1 thumbprint) is refused
        MySqlClientConnection pinned = client(TestSettings.MYSQL_SSL_PORT, TestSettings.MYSQL_PASSWORD);
        pinned.setProperty("UseSSL", "true");
        // A value that matches no server certificate makes open() fail with a message saying the
        // certificate was not accepted.
        pinned.setProperty("SSLServerCert", "00112233445566778899aabbccddeeff00112233");
        Exception e = assertThrows(ProtocolException.class, pinned::open);
        assertTrue(e.getMessage().contains("not accepted"), e.getMessage());
    }
}
