/*
 * Integration tests of the sys_* metadata tables that SysTableProvider serves, run against the
 * live database configured in TestSettings. Before all tests a fixture creates a customers table,
 * an orders table with a foreign key to it, a view over orders and a procedure; afterwards it
 * drops them. Tests query through executeMetadataQuery and turn each row into a name-to-text map
 * with query, then pick values with column and only. Several tests share state: the connection's
 * sync store, options on DialectRegistry.DEFAULT that must be set back to null, and the data
 * context's last batch.
 */
package LanveZo;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The sys_* tables of SysTableProvider over a ConnectionImpl, against the MariaDB of TestSettings. */
class SysTableProviderTest {
    /**
     * Used both as the CatalogName filter and as the expected catalog in results.
     */
    static final String DB = TestSettings.MYSQL_DATABASE;
    static ConnectionImpl conn;
    static SysTableProvider provider;

    /**
     * Builds a connection from the TestSettings properties; it serves as the shared connection and
     * as a private one for a test that sets extra properties.
     */
    static ConnectionImpl connection() {
        ConnectionImpl c = new ConnectionImpl();
        c.setProperty("Server", TestSettings.MYSQL_HOST);
        c.setProperty("Port", String.valueOf(TestSettings.MYSQL_PORT));
        c.setProperty("User", TestSettings.MYSQL_USER);
        c.setProperty("Password", TestSettings.MYSQL_PASSWORD);
        c.setProperty("Database", DB);
        return c;
    }

    /**
     * Runs each statement in order with no parameters and flags 0, discarding the results.
     */
    static void sql(MysqlDataContext dc, String... statements) throws Exception {
        for (String s : statements) {
            dc.execute(new QueryRequest(BatchQuery.parse(s)), null, 0);
        }
    }

    @BeforeAll
    static void fixture() throws Exception {
        conn = connection();
        provider = new SysTableProvider(conn);
        // The IF EXISTS drops clear anything left by an earlier failed run, and their order
        // matters: the view reads orders and orders references customers, so dependents go first;
        // the procedure reads st_orders, so it is created after it.
        sql(conn.getDataContext(), "DROP VIEW IF EXISTS st_v_orders", "DROP TABLE IF EXISTS st_orders", "DROP TABLE IF EXISTS st_customers",
                "DROP PROCEDURE IF EXISTS st_p_cnt",
                "CREATE TABLE st_customers (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(50) NOT NULL) ENGINE=InnoDB",
                "CREATE TABLE st_orders (id INT PRIMARY KEY, customer_id INT, KEY ix_cust(customer_id),"
                        + " CONSTRAINT st_fk_cust FOREIGN KEY (customer_id) REFERENCES st_customers(id)) ENGINE=InnoDB",
                "CREATE VIEW st_v_orders AS SELECT * FROM st_orders",
                "CREATE PROCEDURE st_p_cnt(IN cid INT, OUT n INT) SELECT COUNT(*) INTO n FROM st_orders WHERE customer_id = cid");
    }

    @AfterAll
    static void dropFixture() throws Exception {
        // Drops in the same dependency order, then closes the shared data context.
        sql(conn.getDataContext(), "DROP VIEW st_v_orders", "DROP TABLE st_orders", "DROP TABLE st_customers", "DROP PROCEDURE st_p_cnt");
        conn.getDataContext().close();
    }

    /** The rows of the query, each column by name as text, through the ResultReader. */
    static List<Map<String, Object>> query(String sql, String... params) throws Exception {
        // Every parameter is an unnamed INPUT VARCHAR, so values are matched to the ? markers by
        // position.
        ParameterList list = new ParameterList();
        for (String p : params) {
            list.add(new Parameter(null, Parameter.INPUT, Types.VARCHAR, p));
        }
        ResultReader reader = provider.executeMetadataQuery(new QueryRequest(BatchQuery.parse(sql)), list, 0);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        while (reader.next()) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            ColumnMetadata[] columns = reader.getColumns();
            for (int i = 0; i < columns.length; i++) {
                // Each value is fetched as VARCHAR, so results compare as text, for example "4"
                // and "true".
                row.put(columns[i].getName(), reader.getValue(i, Types.VARCHAR));
            }
            rows.add(row);
        }
        reader.close();
        return rows;
    }

    static List<Object> column(List<Map<String, Object>> rows, String name) {
        List<Object> values = new ArrayList<Object>();
        for (Map<String, Object> row : rows) {
            values.add(row.get(name));
        }
        return values;
    }

    static Map<String, Object> only(List<Map<String, Object>> rows) {
        // Prints the rows in the failure message when the count is not one.
        assertEquals(1, rows.size(), rows.toString());
        return rows.get(0);
    }

    @Test
    void describesEachSysTableAndRejectsUnknownNames() throws Exception {
        // The table name matches without regard to case; sys_tablecolumns has 19 columns, ending
        // with IsPseudoColumn.
        ColumnMetadata[] columns = provider.getColumns(null, null, "SYS_TABLECOLUMNS");
        assertEquals(19, columns.length);
        assertEquals("IsPseudoColumn", columns[18].getName());
        assertEquals(10, provider.getColumns(null, null, "sys_connection_properties").length);
        DataContextException e = assertThrows(DataContextException.class, () -> provider.getColumns(null, null, "sys_nope"));
        assertEquals("The table [sys_nope] does not exist.", e.getMessage());
    }

    @Test
    void selectOnlyAndMetadataOnlyPages() throws Exception {
        // Any statement other than SELECT is refused, with source "400".
        DataContextException e = assertThrows(DataContextException.class, () -> query("INSERT INTO sys_tables (TableName) VALUES ('x')"));
        assertEquals("Only SELECT queries can be executed on metadata tables.", e.getMessage());
        assertEquals("400", e.getSource());
        // With SCHEMA_ONLY the reader describes the selected columns but returns no rows.
        ResultReader reader = provider.executeMetadataQuery(new QueryRequest(BatchQuery.parse("SELECT Name, Value FROM sys_options")), null,
                FetchFlags.SCHEMA_ONLY);
        assertEquals(List.of("Name", "Value"), List.of(reader.getColumns()[0].getName(), reader.getColumns()[1].getName()));
        assertFalse(reader.next());
    }

    @Test
    void whereGateParametersAndErrors() throws Exception {
        // a WHERE that is false whatever the row gives no rows
        assertTrue(query("SELECT * FROM sys_information WHERE Version = 'x' AND 1 = 0").isEmpty());
        // Version = 'x' matches no row, while 1 = 1 keeps the single information row.
        assertTrue(query("SELECT * FROM sys_information WHERE Version = 'x'").isEmpty());
        assertEquals(1, query("SELECT * FROM sys_information WHERE 1 = 1").size());
        // query passes an empty list, not null, so a ? marker fails with parameter 1 not found.
        DataContextException e = assertThrows(DataContextException.class, () -> query("SELECT * FROM sys_tables WHERE TableName = ?"));
        assertEquals("Parameter 1 was not found in the parameter collection.", e.getMessage());
    }

    @Test
    void connectionPropertiesWithCurrentValuesAndSessionRows() throws Exception {
        // A private connection keeps the extra properties away from the shared one.
        ConnectionImpl c = connection();
        c.setProperty("RTK", "secret-key");
        c.setProperty("_persist_token", "1");
        SysTableProvider p = new SysTableProvider(c);
        ResultReader reader = p.executeMetadataQuery(new QueryRequest(BatchQuery.parse("SELECT Name, Value, Category FROM sys_connection_props")), null, 0);
        Map<String, List<Object>> byName = new LinkedHashMap<String, List<Object>>();
        while (reader.next()) {
            // Concatenating with "" turns a null value into the text "null", so the lists never
            // hold null.
            byName.put((String) reader.getValue(0, Types.VARCHAR), List.of("" + reader.getValue(1, Types.VARCHAR), "" + reader.getValue(2, Types.VARCHAR)));
        }
        // The expected 51 rows include the session property set above.
        assertEquals(51, byName.size());
        assertEquals(TestSettings.MYSQL_HOST, byName.get("Server").get(0));
        // The RTK property is listed but its Value is empty, while the underscore-prefixed
        // property shows its value under the Session category.
        assertEquals("", byName.get("RTK").get(0));
        assertEquals(List.of("1", "Session"), byName.get("_persist_token"));
        // The alias c works in WHERE, the parameter binds the category, and the <> drops Firewall
        // Type, leaving four names in sorted order.
        assertEquals(List.of("Firewall Password", "Firewall Port", "Firewall Server", "Firewall User"),
                column(query("SELECT Name, Category AS c FROM sys_connection_props WHERE c = ? AND Name <> 'Firewall Type'", "Firewall"), "Name"));
        List<String> names = new ArrayList<String>(byName.keySet());
        List<String> sorted = new ArrayList<String>(names);
        // Rows come out sorted by name, ignoring case.
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, names);
    }

    @Test
    void sqlInfoFiltersOnOneComparison() throws Exception {
        assertEquals("=, >, <, >=, <=, <>, !=, LIKE, NOT LIKE, IN, NOT IN, IS NULL, IS NOT NULL, ANY, ALL, EXISTS, NOT EXISTS",
                only(query("SELECT * FROM sys_sqlinfo WHERE NAME = 'supported_operators'")).get("VALUE"));
        assertEquals(DriverInfo.getKeywords(), only(query("SELECT * FROM sys_sqlinfo WHERE NAME = 'SQL_CAP'")).get("VALUE"));
        // LIKE with a lowercase pattern matches the upper-case names, and rows keep this order.
        assertEquals(List.of("SUPPORTS_MULTIPLE_SCHEMAS", "SUPPORTS_MULTIPLE_CATALOGS", "SUPPORTSENHANCEDSQL", "SUPPORTS_BATCH_OPERATIONS"),
                column(query("SELECT * FROM sys_sqlinfo WHERE NAME LIKE ?", "supports%"), "NAME"));
        // The test expects a <> comparison on NAME to return no rows.
        assertTrue(query("SELECT * FROM sys_sqlinfo WHERE NAME <> 'X'").isEmpty());
    }

    @Test
    void optionsInformationQueryStatsAndSyncStatus() throws Exception {
        // An array option is shown joined with commas; it is set back to null so later tests see
        // the default.
        DialectRegistry.DEFAULT.setValue(DriverOption.KeyProperties, new String[] {"a", "b"});
        assertEquals("a,b", only(query("SELECT * FROM sys_options WHERE Name = ?", "KeyProperties")).get("Value"));
        DialectRegistry.DEFAULT.setValue(DriverOption.KeyProperties, null);

        Map<String, Object> info = only(query("SELECT * FROM sys_information"));
        assertEquals(List.of("19.0.7354.0", "MySQL", "Starter", System.getProperty("java.version")),
                List.of(info.get("Version"), info.get("Datasource"), info.get("DataSyncVersion"), info.get("Environment")));
        assertEquals(DriverInfo.getProductInfo("License"), info.get("License"));

        // Running a sys_tables query leaves a stats row whose Sql reads INFORMATION_SCHEMA.TABLES;
        // the loop keeps the last such row.
        query("SELECT * FROM sys_tables WHERE TableName = 'st_orders'");
        Map<String, Object> stat = null;
        for (Map<String, Object> row : query("SELECT * FROM sys_querystats")) {
            stat = ((String) row.get("Sql")).contains("INFORMATION_SCHEMA.TABLES") ? row : stat;
        }
        assertEquals("false", stat.get("IsRunning"));
        // StartTime is written as date and time to the second, with no zone.
        assertTrue(((String) stat.get("StartTime")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Filtering by that row's Id returns the same statement.
        assertEquals(stat.get("Sql"), only(query("SELECT * FROM sys_querystats WHERE Id = ?", (String) stat.get("Id"))).get("Sql"));

        String replicated = "SELECT * FROM st_orders WHERE ReplicateId = 'r1'";
        for (String id : new String[] {"r1", "r2"}) {
            // Two records go into the shared sync store with the same Query text; the total of 2
            // below counts on the store holding nothing else.
            Row record = new Row();
            record.set("ReplicateId", id);
            record.set("Query", replicated);
            record.set("LastModTime", "2020-01-02 03:04:05");
            record.set("AffectedRows", "7");
            conn.getSyncStore().add(record);
        }
        assertEquals(2, query("SELECT * FROM sys_syncstatus").size());
        // Filtering on the Query text is expected to return only the r1 record.
        Map<String, Object> sync = only(query("SELECT * FROM sys_syncstatus WHERE Query = ?", replicated));
        assertEquals(List.of("r1", "7"), List.of(sync.get("ReplicateId"), sync.get("AffectedRows")));
        // The stored local time comes back in ISO form with a T and a numeric zone offset.
        assertTrue(((String) sync.get("LastModTime")).matches("2020-01-02T03:04:05[+-]\\d{4}"));
    }

    @Test
    void tablesViewsAndTheirWildcards() throws Exception {
        // The _ in 'st_c%' is a wildcard, yet only st_customers matches.
        assertEquals(List.of("st_customers"), column(query("SELECT * FROM sys_tables WHERE CatalogName = ? AND TableName LIKE 'st_c%'", DB), "TableName"));
        // The name filter ignores case, so ST_ORDERS finds st_orders.
        Map<String, Object> orders = only(query("SELECT TableName, TableType FROM sys_tables WHERE TableName = ?", "ST_ORDERS"));
        assertEquals("TABLE", orders.get("TableType"));
        Map<String, Object> view = only(query("SELECT * FROM sys_views WHERE TableName LIKE 'st%'"));
        assertEquals(List.of("st_v_orders", "VIEW", "false"), List.of(view.get("TableName"), view.get("TableType"), view.get("IsUpdateable")));
        // The backslash makes _ literal; the two tables and the view come back in name order,
        // tables updateable and the view not.
        List<Map<String, Object>> both = query("SELECT * FROM sys_tablesviews WHERE CatalogName = '" + DB + "' AND TableName LIKE 'st\\_%'");
        assertEquals(List.of("st_customers", "st_orders", "st_v_orders"), column(both, "TableName"));
        assertEquals(List.of("true", "true", "false"), column(both, "IsUpdateable"));
        // sys_tables holds no views, so asking it for VIEW rows gives nothing; sys_schemas is
        // empty for this server.
        assertTrue(query("SELECT * FROM sys_tables WHERE TableName LIKE 'st%' AND TableType = 'VIEW'").isEmpty());
        assertTrue(column(query("SELECT * FROM sys_schemas"), "SchemaName").isEmpty());
    }

    @Test
    void columnsKeysAndIndexes() throws Exception {
        List<Map<String, Object>> columns = query("SELECT * FROM sys_tablecolumns WHERE TableName = 'st_customers'");
        assertEquals(List.of("id", "name"), column(columns, "ColumnName"));
        Map<String, Object> id = columns.get(0);
        // id has JDBC type 4 (INTEGER), is key, auto-increment and not nullable, and its Ordinal
        // counts from 0.
        assertEquals(List.of("4", "true", "true", "false", "0", "INT"), List.of(id.get("DataType"), id.get("IsKey"), id.get("IsAutoIncrement"),
                id.get("IsNullable"), id.get("Ordinal"), id.get("DataTypeName")));
        assertEquals(List.of("12", "50"), List.of(columns.get(1).get("DataType"), columns.get(1).get("Length")));
        // IsKey can be compared with the boolean literal true, and ColumnName with a differently
        // cased name.
        assertEquals(List.of("id"), column(query("SELECT * FROM sys_tablecolumns WHERE TableName = 'st_customers' AND IsKey = true"), "ColumnName"));
        assertEquals(List.of("name"), column(query("SELECT * FROM sys_tablecolumns WHERE TableName = 'st_customers' AND ColumnName = 'NAME'"), "ColumnName"));
        assertEquals(List.of("customer_id"), column(query("SELECT * FROM sys_tablecolumns WHERE TableName = 'st_orders' AND ColumnName LIKE 'cust%'"), "ColumnName"));

        // The primary-key column comes first, then the foreign-key column with the name, table,
        // column and catalog it refers to.
        List<Map<String, Object>> keys = query("SELECT * FROM sys_keycolumns WHERE CatalogName = ? AND TableName = 'st\\_orders'", DB);
        assertEquals(List.of("id", "customer_id"), column(keys, "ColumnName"));
        assertEquals(List.of("true", "false"), column(keys, "IsKey"));
        assertEquals(List.of("st_fk_cust", "st_customers", "id", DB), List.of(keys.get(1).get("ForeignKeyName"), keys.get(1).get("ReferencedTableName"),
                keys.get(1).get("ReferencedColumnName"), keys.get(1).get("ReferencedCatalogName")));
        // The escaped underscore works inside a parameter too, and IsForeignKey compares with the
        // text 'true'.
        assertEquals(List.of("customer_id"), column(query("SELECT * FROM sys_keycolumns WHERE TableName = ? AND IsForeignKey = 'true'", "st\\_orders"), "ColumnName"));
        assertEquals(List.of("id", "customer_id"), column(query("SELECT * FROM sys_keycolumns WHERE TableName = 'st_orders'"), "ColumnName"));
        // The export row on customers names the referencing table and column; without the
        // ForeignKeyType filter the test expects no rows for customers, escaped or not.
        Map<String, Object> exported = only(query("SELECT * FROM sys_foreignkeys WHERE TableName = 'st\\_customers' AND ForeignKeyType = 'FOREIGNKEY_TYPE_EXPORT'"));
        assertEquals(List.of("st_orders", "customer_id"), List.of(exported.get("TableName"), exported.get("ColumnName")));
        assertTrue(query("SELECT * FROM sys_foreignkeys WHERE TableName = 'st\\_customers'").isEmpty());
        assertTrue(query("SELECT * FROM sys_foreignkeys WHERE TableName = 'st_customers'").isEmpty());

        List<Map<String, Object>> indexes = query("SELECT * FROM sys_indexes WHERE TableName = 'st_orders'");
        assertEquals(List.of("PRIMARY", "ix_cust"), column(indexes, "IndexName"));
        // Index rows list PRIMARY first, unique, with Ordinal_Position counting from 1, unlike
        // Ordinal above.
        assertEquals(List.of("true", "true", "1"), List.of(indexes.get(0).get("IsPrimary"), indexes.get(0).get("IsUnique"), indexes.get(0).get("Ordinal_Position")));
        assertEquals("false", indexes.get(1).get("IsUnique"));
        assertEquals("id", SysTableProvider.getKeyColumnName(new QualifiedName(DB, null, "st_customers"), conn));
        // The key column comes from the table's primary key; a null name gives the empty string.
        assertEquals("", SysTableProvider.getKeyColumnName(null, conn));
    }

    @Test
    void proceduresAndParameters() throws Exception {
        Map<String, Object> proc = only(query("SELECT * FROM sys_procedures WHERE ProcedureName = 'st_p_cnt'"));
        assertEquals(List.of(DB, "PROCEDURE"), List.of(proc.get("CatalogName"), proc.get("ProcedureType")));
        assertEquals(List.of("st_p_cnt"), column(query("SELECT * FROM sys_procedures WHERE ProcedureName LIKE 'st_p%'"), "ProcedureName"));
        assertTrue(column(query("SELECT * FROM sys_procedures WHERE CatalogName = ?", DB), "ProcedureName").contains("st_p_cnt"));
        List<Map<String, Object>> params = query("SELECT * FROM sys_procedureparameters WHERE CatalogName = ? AND ProcedureName = 'st_p_cnt'", DB);
        // Parameters keep their declared order; the IN parameter cid has Direction 1 and the OUT
        // parameter n has 4.
        assertEquals(List.of("cid", "n"), column(params, "ColumnName"));
        assertEquals(List.of("1", "4"), column(params, "Direction"));
    }

    @Test
    void catalogsWithCustomColumns() throws Exception {
        // Options on DialectRegistry.DEFAULT are shared by all tests, so the finally block sets
        // them back to null even when an assertion fails.
        DialectRegistry.DEFAULT.setValue(DriverOption.CustomizedSysCatalogs, "Owner=OwnerId");
        DialectRegistry.DEFAULT.setValue(DriverOption.CustomizedSysViewColumns, "A=B C");
        try {
            ColumnMetadata[] layout = provider.getColumns(null, null, "sys_catalogs");
            // "Owner=OwnerId" adds an Owner column after CatalogName; its values are null in the
            // rows.
            assertEquals(List.of("CatalogName", "Owner"), List.of(layout[0].getName(), layout[1].getName()));
            List<Map<String, Object>> catalogs = query("SELECT * FROM sys_catalogs");
            assertTrue(column(catalogs, "CatalogName").contains(DB));
            assertEquals(List.of(DB), column(query("SELECT * FROM sys_catalogs WHERE CatalogName = ?", DB), "CatalogName"));
            assertNull(catalogs.get(0).get("Owner"));
            // The view-columns option "A=B C" is rejected as soon as the layout is asked for.
            DataContextException e = assertThrows(DataContextException.class, () -> provider.getColumns(null, null, "sys_viewcolumns"));
            assertEquals("CustomizedSysTableOrViewColumns value is invalid.", e.getMessage());
        } finally {
            DialectRegistry.DEFAULT.setValue(DriverOption.CustomizedSysCatalogs, null);
            DialectRegistry.DEFAULT.setValue(DriverOption.CustomizedSysViewColumns, null);
        }
    }

    @Test
    void identityOfTheLastBatch() throws Exception {
        MysqlDataContext dc = conn.getDataContext();
        // an INSERT opens a short-lived context for the table's columns; the connection keeps dc
        sql(dc, "INSERT INTO st_customers (name) VALUES ('bob')");
        // Clears the batch so only the two inserts below make up the last batch.
        dc.clearBatch();
        BatchQuery insert = BatchQuery.parse("INSERT INTO st_customers (name) VALUES (?)");
        dc.addBatchWithParams(insert, new ParameterList().add(new Parameter("@name", Parameter.INPUT, Types.VARCHAR, "ann")));
        // The second insert binds null into the NOT NULL column name, so it fails.
        dc.addBatchWithParams(insert, new ParameterList().add(new Parameter("@name", Parameter.INPUT, Types.VARCHAR, null)));
        dc.executeBatch();
        // The identity rows of the executed batch are still reported after clearBatch.
        dc.clearBatch();
        List<Map<String, Object>> rows = query("SELECT * FROM sys_identity");
        assertEquals(2, rows.size());
        assertEquals(List.of("INSERTED", "INSERTED"), column(rows, "Operation"));
        List<String> ids = MysqlDataContextTest.rows(dc.execute(new QueryRequest(BatchQuery.parse("SELECT id FROM st_customers WHERE name = 'ann'")), null, 0));
        // The first row's Id is the id the server gave ann; the failed insert has no Id and the
        // Message FAILED.
        assertEquals(ids.get(0), rows.get(0).get("Id"));
        assertNull(rows.get(1).get("Id"));
        assertEquals("FAILED", rows.get(1).get("Message"));
    }
}
