/*
 * Implements a MySQL data context. It opens a client connection from a property set, answers
 * metadata requests through INFORMATION_SCHEMA queries or SHOW DATABASES, and drives session
 * transactions with plain SQL commands. It also runs statements and stored procedures and groups
 * parameterized statements into batches. Most server-facing methods need the connection made by
 * open(), and they throw while it is null. The static flag PacketUtil.databasesAsSchemas decides
 * everywhere whether a MySQL database is reported as a catalog or as a schema. Batch state stays
 * in fields from the first addBatch call until clearBatch.
 */
package LanveZo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Holds at most one shared connection at a time. In most server calls, a DataContextException
 * thrown inside is replaced by a new DataContextException tagged "DataContext" that carries the
 * text from ExceptionMessages. Other exception types pass through unchanged. Metadata methods
 * build a Protocol command over the shared connection, read rows from the MySqlResultSet it
 * returns, and close that result set in a finally block.
 */
public class MysqlDataContext implements MetaDataContext, TransactionalContext, ParentContext {
    /**
     * Source of the host, port, credential and SSH settings read by openConnection. execute also
     * reads QueryPassthrough from it, and it loads a table's columns after an insert that returns
     * an id.
     */
    private ConnectionProperties2 connectionProps;
    /**
     * Null until open() succeeds, and null again after close() or a failed open. The "The
     * connection is not open." checks test exactly this field.
     */
    private MySqlClientConnection connection;
    /**
     * Created on the first getDialect call and then reused for the life of the context.
     */
    private SqlDialect dialect;
    private ColumnMetadata[] columnCache;
    /**
     * Batch entries in the order they were added. addBatchWithParams creates the list lazily and
     * clearBatch empties it. executeBatch leaves it in place, so per-row lookups keep working
     * after a run.
     */
    private List<BatchEntry> batchEntries;
    /**
     * Rows added across all entries. This can exceed the number of entries, because one entry
     * holds every consecutive row with the same command text. It sizes the array executeBatch
     * returns and bounds the indexes that getBatchResult and getBatchException accept.
     */
    private int batchCount = 0;
    /**
     * Replaced each time executeBatch completes, and null until the first completed run.
     */
    private BatchContext batchContext;
    /**
     * ISOLATION_UNKNOWN is -1. Each of the other six constants is a distinct power of two, sixteen
     * times the one before it, running from 16 to 16777216.
     */
    public static final int ISOLATION_UNKNOWN = -1;
    public static final int ISOLATION_CHAOS = 16;
    public static final int ISOLATION_READ_UNCOMMITTED = 256;
    public static final int ISOLATION_READ_COMMITTED = 4096;
    public static final int ISOLATION_REPEATABLE_READ = 65536;
    public static final int ISOLATION_SERIALIZABLE = 1048576;
    public static final int ISOLATION_SNAPSHOT = 16777216;
    /**
     * Built once when the class is initialized, using the value PacketUtil.databasesAsSchemas has
     * at that moment to put schema names into either the *_CAT or the *_SCHEM columns. A later
     * change of the flag does not rebuild the text. getKeys fills {0} with a schema condition and
     * {1} with a table condition. PK_NAME comes from a correlated subquery that returns one UNIQUE
     * or PRIMARY KEY constraint of the referenced table. getKeys uses this text when the server's
     * major version is 8 or more.
     */
    private static final String FOREIGN_KEYS_QUERY = new StringBuilder().append("SELECT ").append(PacketUtil.databasesAsSchemas ? "NULL" : "A.REFERENCED_TABLE_SCHEMA").append(" AS PKTABLE_CAT, ").append(PacketUtil.databasesAsSchemas ? "A.REFERENCED_TABLE_SCHEMA" : "NULL").append( " AS PKTABLE_SCHEM, ").append("A.REFERENCED_TABLE_NAME AS PKTABLE_NAME, ").append("A.REFERENCED_COLUMN_NAME AS PKCOLUMN_NAME, ").append(PacketUtil.databasesAsSchemas ? "NULL" : "A.TABLE_SCHEMA").append(" AS FKTABLE_CAT, ").append(PacketUtil.databasesAsSchemas ? "A.TABLE_SCHEMA" : "NULL").append(" AS FKTABLE_SCHEM, ").append("A.TABLE_NAME AS FKTABLE_NAME, ").append(
            "A.COLUMN_NAME AS FKCOLUMN_NAME, ").append("A.CONSTRAINT_NAME AS FK_NAME, ").append("(SELECT CONSTRAINT_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE TABLE_SCHEMA = A.REFERENCED_TABLE_SCHEMA AND TABLE_NAME = A.REFERENCED_TABLE_NAME AND CONSTRAINT_TYPE IN ('UNIQUE', 'PRIMARY KEY') LIMIT 1) AS PK_NAME ").append("FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE A JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS B USING (TABLE_SCHEMA, TABLE_NAME, CONSTRAINT_NAME) ").append("WHERE B.CONSTRAINT_TYPE = 'FOREIGN KEY' AND {0} AND {1}"
    ).toString();
    /**
     * Has the same column order and placeholders as FOREIGN_KEYS_QUERY but no join to
     * TABLE_CONSTRAINTS. A foreign-key row is recognized only by a non-null
     * REFERENCED_COLUMN_NAME, and PK_NAME is always NULL. getKeys chooses it when the major
     * version is below 8 or cannot be parsed.
     */
    private static final String FOREIGN_KEYS_QUERY_LEGACY = new StringBuilder().append("SELECT ").append(PacketUtil.databasesAsSchemas ? "NULL" : "A.REFERENCED_TABLE_SCHEMA").append(" AS PKTABLE_CAT, ").append(PacketUtil.databasesAsSchemas ? "A.REFERENCED_TABLE_SCHEMA" : "NULL").append( " AS PKTABLE_SCHEM, ").append("A.REFERENCED_TABLE_NAME AS PKTABLE_NAME, ").append("A.REFERENCED_COLUMN_NAME AS PKCOLUMN_NAME, ").append(PacketUtil.databasesAsSchemas ? "NULL" : "A.TABLE_SCHEMA").append(" AS FKTABLE_CAT, ").append(PacketUtil.databasesAsSchemas ? "A.TABLE_SCHEMA" : "NULL").append(" AS FKTABLE_SCHEM, ").append("A.TABLE_NAME AS FKTABLE_NAME, ").append(
            "A.COLUMN_NAME AS FKCOLUMN_NAME, ").append("A.CONSTRAINT_NAME AS FK_NAME, ").append("NULL AS PK_NAME ").append("FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE A ").append("WHERE A.REFERENCED_COLUMN_NAME IS NOT NULL AND {0} AND {1}"
    ).toString();

    /**
     * Only stores the properties; nothing connects until open() or testConnection() is called.
     */
    public MysqlDataContext(ConnectionProperties2 connectionProps) {
        this.connectionProps = connectionProps;
    }

    @Override
    public SqlDialect getDialect() {
        if (this.dialect == null) {
            this.dialect = DialectRegistry.DEFAULT.createDialect();
        }
        return this.dialect;
    }

    /**
     * Later openConnection calls and column loads use the new properties. An already open
     * connection is not reopened by this call.
     */
    public void setConnectionProps(ConnectionProperties2 connectionProps) {
        this.connectionProps = connectionProps;
    }

    @Override
    public boolean isAutoCommit() throws Exception {
        if (this.connection == null) {
            throw new DataContextException("DataContext", "The connection is not open.");
        }
        MySqlResultSet resultSet = null;
        try {
            // With no row the method answers false. Otherwise it answers true only when the first
            // column converts to the integer 1, so a value of 0 gives false.
            Protocol command = new Protocol("SELECT @@session.autocommit", 1, this.connection);
            resultSet = command.executeQuery();
            if (!resultSet.next()) return false;
            return 1 == ((Integer)resultSet.getObjectValue(0, Types.INTEGER)).intValue();
        } catch (DataContextException ex) {
            throw new DataContextException("DataContext", ExceptionMessages.getMessage(ex));
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
        }
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception {
        if (this.connection == null) {
            throw new DataContextException("DataContext", "The connection is not open.");
        }
        try {
            // true sends "SET autocommit=1" and false sends "SET autocommit=0". No rows are read
            // back.
            Protocol command = new Protocol("SET autocommit=" + (autoCommit ? "1" : "0"), 1, this.connection);
            command.executeUpdate();
        } catch (DataContextException ex) {
            throw new DataContextException("DataContext", ExceptionMessages.getMessage(ex));
        }
    }

    @Override
    public void beginTransaction() throws Exception {
        if (this.connection == null) {
            throw new DataContextException("DataContext", "The connection is not open.");
        }
        try {
            // Sent as plain SQL on this.connection, so the transaction covers only commands sent
            // over that same connection. Statements that execute() runs on a separate connection
            // while this one is busy are outside it.
            Protocol command = new Protocol("BEGIN", 1, this.connection);
            command.executeUpdate();
        } catch (DataContextException ex) {
            throw new DataContextException("DataContext", ExceptionMessages.getMessage(ex));
        }
    }

    @Override
    public void commit() throws Exception {
        if (this.connection == null) {
            throw new DataContextException("DataContext", "The connection is not open.");
        }
        try {
            // Ends the transaction on this.connection that was opened by beginTransaction, or the
            // implicit one that exists while autocommit is off.
            Protocol command = new Protocol("COMMIT", 1, this.connection);
            command.executeUpdate();
        } catch (DataContextException ex) {
            throw new DataContextException("DataContext", ExceptionMessages.getMessage(ex));
        }
    }

    @Override
    public void rollback() throws Exception {
        if (this.connection == null) {
            throw new DataContextException("DataContext", "The connection is not open.");
        }
        try {
            // Discards the uncommitted work of the transaction on this.connection only.
            Protocol command = new Protocol("ROLLBACK", 1, this.connection);
            command.executeUpdate();
        } catch (DataContextException ex) {
            throw new DataContextException("DataContext", ExceptionMessages.getMessage(ex));
        }
    }

    @Override
    public int getTransactionIsolation() throws Exception {
        if (this.connection == null) {
            throw new DataContextException("DataContext", "The connection is not open.");
        }
        // Returns ISOLATION_UNKNOWN after the open check without asking the server. A level set by
        // setTransactionIsolation is therefore not reported back here.
        return MysqlDataContext.ISOLATION_UNKNOWN;
    }

    @Override
    public void setTransactionIsolation(int level) throws Exception {
        if (this.connection == null) {
            throw new DataContextException("DataContext", "The connection is not open.");
        }
        String stringValue;
        switch (level) {
            // ISOLATION_UNKNOWN is sent as REPEATABLE READ. Any value without a case, including
            // ISOLATION_CHAOS and ISOLATION_SNAPSHOT, is rejected before anything is sent.
            case MysqlDataContext.ISOLATION_UNKNOWN: {
                stringValue = "REPEATABLE READ";
                break;
            }
            case MysqlDataContext.ISOLATION_READ_UNCOMMITTED: {
                stringValue =  "READ UNCOMMITTED";
                break;
            }
            case MysqlDataContext.ISOLATION_READ_COMMITTED: {
                stringValue = "READ COMMITTED";
                break;
            }
            case MysqlDataContext.ISOLATION_REPEATABLE_READ: {
                stringValue = "REPEATABLE READ";
                break;
            }
            case MysqlDataContext.ISOLATION_SERIALIZABLE: {
                stringValue = "SERIALIZABLE";
                break;
            }
            default: {
                throw new DataContextException("DataContext", SqlFunctionException.formatMessage("Feature is not supported.", new Object[]{""}));
            }
        }
        try {
            // Example: ISOLATION_READ_COMMITTED produces "SET SESSION TRANSACTION ISOLATION LEVEL
            // READ COMMITTED". The level applies to later transactions in this session.
            Protocol command = new Protocol("SET SESSION TRANSACTION ISOLATION LEVEL " + stringValue, 1, this.connection);
            command.executeUpdate();
        } catch (DataContextException ex) {
            throw new DataContextException("DataContext", ExceptionMessages.getMessage(ex));
        }
    }

    @Override
    public void reset() throws Exception {
    }

    @Override
    public DatabaseInfo[] getDatabases() throws Exception {
        if (this.connection == null) {
            throw new DataContextException("DataContext", "The connection is not open.");
        }
        // In schema mode database names are returned by getSchemas instead, so this returns an
        // empty array. getDatabases and getSchemas never both return names for the same flag
        // value.
        if (PacketUtil.databasesAsSchemas) {
            return new DatabaseInfo[0];
        }
        return this.listDatabases();
    }

    @Override
    public SchemaInfo[] getSchemas(String database) throws Exception {
        if (this.connection == null) {
            throw new DataContextException("DataContext", "The connection is not open.");
        }
        List<SchemaInfo> arrayList = new ArrayList<SchemaInfo>();
        // The database argument is not used here. Each name from SHOW DATABASES becomes a
        // SchemaInfo with a null catalog.
        if (PacketUtil.databasesAsSchemas) {
            for (DatabaseInfo dBase : this.listDatabases()) {
                arrayList.add(new SchemaInfo(null, dBase.getName(), null));
            }
            return arrayList.toArray(new SchemaInfo[arrayList.size()]);
        }
        return new SchemaInfo[0];
    }

    @Override
    public TableInfo[] getTables(String database, String schema, String table) throws Exception {
        MySqlResultSet resultSet = null;
        if (this.connection == null) {
            throw new DataContextException("DataContext", "The connection is not open.");
        }
        int schemaIdx = 1;
        int nameIdx = 2;
        // Picks the argument that names the MySQL database in the current mode, and a null value
        // falls back to the connection's current database. An empty string is not null, so it
        // skips that fallback and fails the isNullOrEmpty test below, which leaves the query
        // unfiltered across all databases.
        String schemaName = PacketUtil.databasesAsSchemas ? schema : database;
        if (schemaName == null) {
            schemaName = this.connection.getDatabase();
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT TABLE_CATALOG AS `catalog`, TABLE_SCHEMA AS `schema`, TABLE_NAME AS `name` FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE='BASE TABLE'");
        if (!StringUtil.isNullOrEmpty(schemaName)) {
            // quoteString doubles embedded single quotes. For example, a schema named O'Shop gives
            // "AND TABLE_SCHEMA = 'O''Shop' ".
            stringBuilder.append(" AND TABLE_SCHEMA = ").append(MysqlDataContext.quoteString(schemaName, "'")).append(" ");
        }
        Protocol command = new Protocol(stringBuilder.toString(), 1, this.connection);
        try {
            resultSet = command.executeQuery();
            ArrayList<TableInfo> arrayList = new ArrayList<TableInfo>();
            while (resultSet.next()) {
                String catalog2;
                String schemaName2;
                // Column positions are zero-based in SELECT order: 0 catalog, 1 schema, 2 name.
                // Only the schema and the name are read.
                String tableSchema = (String)resultSet.getObjectValue(schemaIdx, Types.VARCHAR);
                if (PacketUtil.databasesAsSchemas) {
                    catalog2 = null;
                    schemaName2 = tableSchema;
                } else {
                    catalog2 = tableSchema;
                    schemaName2 = null;
                }
                String name = (String)resultSet.getObjectValue(nameIdx, Types.VARCHAR);
                // The type text is always "TABLE" because the query keeps only BASE TABLE rows.
                arrayList.add(new TableInfo(catalog2, schemaName2, name, "TABLE", null, null, false, null));
            }
            return arrayList.toArray(new TableInfo[arrayList.size()]);
        } catch (DataContextException ex) {
            throw new DataContextException("DataContext", ExceptionMessages.getMessage(ex));
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
        }
    }

    @Override
    public TableInfo[] getViews(String database, String schema, String table) throws Exception {
        MySqlResultSet resultSet = null;
        if (this.connection == null) {
            throw new DataContextException("DataContext", "The connection is not open.");
        }
        int schemaIdx = 1;
        int nameIdx = 2;
        String schemaName = PacketUtil.databasesAsSchemas ? schema : database;
        if (schemaName == null) {
            schemaName = this.connection.getDatabase();
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("select TABLE_CATALOG AS `catalog`, TABLE_SCHEMA AS `schema`, TABLE_NAME AS `name`, IS_UPDATABLE, VIEW_DEFINITION AS definition FROM INFORMATION_SCHEMA.VIEWS");
        if (!StringUtil.isNullOrEmpty(schemaName)) {
            // This query starts with WHERE because the views query has no other condition to join
            // with AND.
            stringBuilder.append(" WHERE TABLE_SCHEMA = ").append(MysqlDataContext.quoteString(schemaName, "'")).append(" ");
        }
        Protocol command = new Protocol(stringBuilder.toString(), 1, this.connection);
        try {
            resultSet = command.executeQuery();
            ArrayList<TableInfo> arrayList = new ArrayList<TableInfo>();
            while (resultSet.next()) {
                String catalog2;
                String schemaName2;
                String tableSchema = (String)resultSet.getObjectValue(schemaIdx, Types.VARCHAR);
                if (PacketUtil.databasesAsSchemas) {
                    catalog2 = null;
                    schemaName2 = tableSchema;
                } else {
                    catalog2 = tableSchema;
                    schemaName2 = null;
                }
                String name = (String)resultSet.getObjectValue(nameIdx, Types.VARCHAR);
                // Only the schema and name columns are read, and every row is typed "VIEW".
                arrayList.add(new TableInfo(catalog2, schemaName2, name, "VIEW", null, null, false, null));
            }
            return arrayList.toArray(new TableInfo[arrayList.size()]);
        } catch (DataContextException ex) {
            throw new DataContextException("DataContext", ExceptionMessages.getMessage(ex));
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
        }
    }

    /**
     * Builds one ColumnMetadata per column of a single table. The table name is always a filter;
     * the database is added as a filter only when it resolves to a non-empty name. Each column's
     * wire type code is turned into a reported type, size, precision and scale. Unsigned and
     * auto-increment flags are taken from the COLUMN_TYPE and EXTRA text.
     */
    @Override
    public ColumnMetadata[] getColumns(String database, String schema, String t) throws Exception {
        if ( this.connection == null ) {
            throw new DataContextException( "DataContext", "The connection is not open.");
        }
        String schemaName = PacketUtil.databasesAsSchemas ? schema : database;
        if ( schemaName == null ) {
            schemaName = this.connection.getDatabase();
        }
        StringBuilder stringBuilder1 = new StringBuilder();
        stringBuilder1.append( "SELECT c.TABLE_SCHEMA AS `catalogname`, c.TABLE_NAME AS `tablename`, c.COLUMN_NAME AS `columnname`, c.DATA_TYPE AS `datatype`, c.COLUMN_TYPE AS `columntype`, c.IS_NULLABLE, c.COLUMN_KEY, c.CHARACTER_MAXIMUM_LENGTH as `columnsize`, c.NUMERIC_PRECISION as `precision`, c.NUMERIC_SCALE as `scale`, c.EXTRA as `extra`, c.COLUMN_COMMENT as `description` " );
        stringBuilder1.append( "FROM INFORMATION_SCHEMA.COLUMNS c  " );
        stringBuilder1.append( "WHERE " );
        // A null table name becomes the bare word NULL, which gives "c.TABLE_NAME = NULL". Under
        // SQL comparison rules that matches no row, so the result is empty.
        stringBuilder1.append( "c.TABLE_NAME = " ).append( MysqlDataContext.quoteString( t, "'" ) ).append( " " );
        if ( StringUtil.isNullOrEmpty( schemaName ) == false )
            stringBuilder1.append( "AND c.TABLE_SCHEMA = " ).append( MysqlDataContext.quoteString( schemaName, "'" ) ).append( " " );
        // Ordering by ORDINAL_POSITION makes the running ordinal below follow the table's declared
        // column order.
        stringBuilder1.append( " ORDER BY c.ORDINAL_POSITION" );
        // Zero-based positions that match the SELECT list above. Reordering the SELECT means
        // changing these to match.
        int catalogname = 0;
        int tablename = 1;
        int columnname = 2;
        int datatype = 3;
        int columntype = 4;
        int isNullable = 5;
        int isPrimary = 6;
        int columnSize = 7;
        int precision = 8;
        int scaleIdx = 9;
        int extraIdx = 10;
        int descriptionIdx = 11;
        Protocol command = new Protocol( stringBuilder1.toString(), 1, this.connection );
        MySqlResultSet resultSet = null;
        try {
            resultSet = command.executeQuery();
            ArrayList<ColumnMetadata> arrayList = new ArrayList<ColumnMetadata>();
            int ordinal = 0;
            boolean[] binary = new boolean[1];
            while ( resultSet.next() ) {
                // DATA_TYPE is upper-cased before the lookup, so "varchar" and "VARCHAR" go
                // through typeFromName identically.
                String dataTypeName = ((String)resultSet.getObjectValue(datatype, Types.VARCHAR)).toUpperCase();
                // typeFromName returns the type code and also sets binary[0]. The flag is read only
                // in the string and blob cases below, where it chooses between two type codes. The
                // same array is shared by all rows.
                int mySQLType = PacketCodec.typeFromName(dataTypeName, binary);
                String columnTypeFull = ((String)resultSet.getObjectValue(columntype, Types.VARCHAR)).toUpperCase();
                String systemDataType = dataTypeName;
                // Unsigned is detected in the full COLUMN_TYPE text, not in DATA_TYPE. For
                // DATA_TYPE "int" and COLUMN_TYPE "int(10) unsigned" the flag is 1 and
                // systemDataType becomes "INT UNSIGNED".
                int unsigned = columnTypeFull.indexOf("UNSIGNED") > -1 ? 1 : 0;
                if ( unsigned != 0 )
                    systemDataType += " UNSIGNED";
                String columnName = (String)resultSet.getObjectValue(columnname, Types.VARCHAR);
                // Only IS_NULLABLE equal to "YES" (ignoring case) marks a nullable column. Only
                // COLUMN_KEY "PRI" marks a primary key, so columns with other COLUMN_KEY values
                // such as UNI or MUL report false.
                boolean nullable = StringUtil.equalsIgnoreCase("YES", (String)resultSet.getObjectValue(isNullable, Types.VARCHAR));
                boolean primaryKey = StringUtil.equalsIgnoreCase("PRI", (String)resultSet.getObjectValue(isPrimary, Types.VARCHAR));
                String table = (String)resultSet.getObjectValue(tablename, Types.VARCHAR);
                String catalogValue = (String)resultSet.getObjectValue(catalogname, Types.VARCHAR);
                String catalog2;
                String schemaName2;
                if ( PacketUtil.databasesAsSchemas ) {
                    catalog2 = null;
                    schemaName2 = catalogValue;
                } else {
                    catalog2 = catalogValue;
                    schemaName2 = null;
                }
                int type;
                int size;
                int numericPrecision;
                int scale;
                // Chooses type, size, precision and scale from the code typeFromName returned.
                // Some cases read NUMERIC_PRECISION and NUMERIC_SCALE, the cases from 247 to 254
                // read CHARACTER_MAXIMUM_LENGTH, and the rest use fixed numbers. A null or
                // unparseable value becomes -1 through the parseInt default.
                switch ( mySQLType ) {
                    case 0:
                    case 246: {
                        type = 3;
                        // Size and precision are both NUMERIC_PRECISION and scale is
                        // NUMERIC_SCALE. A column with precision 10 and scale 2 reports size 10,
                        // precision 10, scale 2.
                        numericPrecision = size = StringUtil.parseInt( (String)resultSet.getObjectValue(precision, Types.VARCHAR), -1 );
                        scale = StringUtil.parseInt( (String)resultSet.getObjectValue(scaleIdx, Types.VARCHAR), -1 );
                        break;
                    }
                    case 1: {
                        // In this case and in cases 2, 3, 8 and 9, size is a fixed digit count,
                        // and only size, not precision, grows by one for a signed column. Here an
                        // unsigned column gets 3 and a signed one gets 4; case 8 gives 19 or 20.
                        type = -6;
                        size = 3;
                        // one more position for the sign
                        if ( unsigned == 0 )
                            size++;
                        numericPrecision = StringUtil.parseInt( (String)resultSet.getObjectValue(precision, Types.VARCHAR), -1 );
                        scale = 0;
                        break;
                    }
                    case 2: {
                        type = 5;
                        size = 5;
                        if ( unsigned == 0 )
                            size++;
                        numericPrecision = StringUtil.parseInt( (String)resultSet.getObjectValue(precision, Types.VARCHAR), -1 );
                        scale = 0;
                        break;
                    }
                    case 3: {
                        type = 4;
                        size = 10;
                        if ( unsigned == 0 )
                            size++;
                        numericPrecision = StringUtil.parseInt( (String)resultSet.getObjectValue(precision, Types.VARCHAR), -1 );
                        scale = 0;
                        break;
                    }
                    case 4: {
                        type = 6;
                        numericPrecision = size = StringUtil.parseInt( (String)resultSet.getObjectValue(precision, Types.VARCHAR), -1 );
                        scale = StringUtil.parseInt( (String)resultSet.getObjectValue(scaleIdx, Types.VARCHAR), -1 );
                        break;
                    }
                    case 5: {
                        type = 8;
                        numericPrecision = size = StringUtil.parseInt( (String)resultSet.getObjectValue(precision, Types.VARCHAR), -1 );
                        scale = StringUtil.parseInt( (String)resultSet.getObjectValue(scaleIdx, Types.VARCHAR), -1 );
                        break;
                    }
                    case 7:
                    case 12:
                    case 17:
                    case 18: {
                        // Size and precision are a fixed 19 and scale is -1. The column's declared
                        // fractional digits are not read.
                        type = 93;
                        size = 19;
                        numericPrecision = 19;
                        scale = -1;
                        break;
                    }
                    case 8: {
                        type = -5;
                        size = 19;
                        if ( unsigned == 0 )
                            size++;
                        numericPrecision = StringUtil.parseInt( (String)resultSet.getObjectValue(precision, Types.VARCHAR), -1 );
                        scale = 0;
                        break;
                    }
                    case 9: {
                        type = 4;
                        size = 7;
                        if ( unsigned == 0 )
                            size++;
                        numericPrecision = StringUtil.parseInt( (String)resultSet.getObjectValue(precision, Types.VARCHAR), -1 );
                        scale = 0;
                        break;
                    }
                    case 10:
                    case 14: {
                        type = 91;
                        size = 10;
                        numericPrecision = 10;
                        scale = -1;
                        break;
                    }
                    case 11:
                    case 19: {
                        type = 92;
                        size = 8;
                        numericPrecision = 8;
                        scale = -1;
                        break;
                    }
                    case 13: {
                        type = 91;
                        size = -1;
                        numericPrecision = -1;
                        scale = -1;
                        break;
                    }
                    // Size and precision both come from NUMERIC_PRECISION here, not from
                    // CHARACTER_MAXIMUM_LENGTH.
                    case 16: {
                        type = -7;
                        numericPrecision = size = StringUtil.parseInt( (String)resultSet.getObjectValue(precision, Types.VARCHAR), -1 );
                        scale = -1;
                        break;
                    }
                    case 247:
                    case 248: {
                        type = 1;
                        // These two cases report the same type whatever the binary flag says, with
                        // the length taken from CHARACTER_MAXIMUM_LENGTH.
                        numericPrecision = size = StringUtil.parseInt( (String)resultSet.getObjectValue(columnSize, Types.VARCHAR), -1 );
                        scale = -1;
                        break;
                    }
                    case 249: {
                        // binary[0], as set by typeFromName for this row, chooses between -2 and
                        // 12.
                        type = binary[0] ? -2 : 12;
                        numericPrecision = size = StringUtil.parseInt( (String)resultSet.getObjectValue(columnSize, Types.VARCHAR), -1 );
                        scale = -1;
                        break;
                    }
                    case 250:
                    case 251:
                    case 252: {
                        type = binary[0] ? -4 : 12;
                        // Any exception while reading or parsing the length, such as a non-String
                        // value failing the cast, leaves both values at -1 for the check below.
                        try {
                            numericPrecision = size = StringUtil.parseInt( (String)resultSet.getObjectValue(columnSize, Types.VARCHAR), -1 );
                        }
                        catch (Exception e) {
                            size = -1;
                            numericPrecision = -1;
                        }
                        // an unknown length is reported as unlimited
                        if ( numericPrecision <= -1 ) {
                            size = Integer.MAX_VALUE;
                            numericPrecision = Integer.MAX_VALUE;
                        }
                        scale = -1;
                        break;
                    }
                    case 253: {
                        type = binary[0] ? -3 : 12;
                        numericPrecision = size = StringUtil.parseInt( (String)resultSet.getObjectValue(columnSize, Types.VARCHAR), -1 );
                        scale = -1;
                        break;
                    }
                    case 254: {
                        type = binary[0] ? -2 : 1;
                        numericPrecision = size = StringUtil.parseInt( (String)resultSet.getObjectValue(columnSize, Types.VARCHAR), -1 );
                        scale = -1;
                        break;
                    }
                    // Fixed size and precision of 25, with no column value read.
                    case 255: {
                        type = -2;
                        size = 25;
                        numericPrecision = 25;
                        scale = -1;
                        break;
                    }
                    // Any code without a case reports type 2000 with size and precision 0.
                    default: {
                        type = 2000;
                        size = 0;
                        numericPrecision = 0;
                        scale = -1;
                        break;
                    }
                }
                boolean autoIncrement = false;
                // EXTRA can hold several comma-separated flags. The loop stops at the first one
                // equal to AUTO_INCREMENT ignoring case, and a null split result leaves
                // autoIncrement false.
                String[] extraFlags = StringUtil.split( (String)resultSet.getObjectValue(extraIdx, Types.VARCHAR), "," );
                if ( extraFlags != null ) {
                    for ( String flag : extraFlags ) {
                        if ( StringUtil.equalsIgnoreCase( "AUTO_INCREMENT", flag ) ) {
                            autoIncrement = true;
                            break;
                        }
                    }
                }
                String description = (String)resultSet.getObjectValue(descriptionIdx, Types.VARCHAR);
                // Extra properties are stored as a flat name-then-value sequence. This column's
                // only pair is SystemDataType with the text built above, such as "BIGINT
                // UNSIGNED".
                ArrayList extendedProperties = new ArrayList();
                extendedProperties.add("SystemDataType");
                extendedProperties.add(systemDataType);
                // ordinal++ gives the first returned column 0 and rises by one per row, separately
                // from the server's ORDINAL_POSITION numbers.
                arrayList.add(new ColumnMetadata(ordinal++, catalog2, schemaName2, table, columnName, type, 0, size, numericPrecision, scale, false, false, false, nullable, false, primaryKey, autoIncrement, description, null, extendedProperties));
            }
            return arrayList.toArray(new ColumnMetadata[arrayList.size()]);
        } catch (DataContextException ex) {
            throw new DataContextException("DataContext", ExceptionMessages.getMessage(ex));
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
        }
    }

    /**
     * Returns one IndexInfo per indexed column of one table, read from
     * INFORMATION_SCHEMA.STATISTICS. The table name is always a filter, and the database is a
     * filter when it resolves to a non-empty name.
     */
    @Override
    public IndexInfo[] getIndexInfo(String database, String schema, String table) throws Exception {
        if (this.connection == null) {
            throw new DataContextException("DataContext", "The connection is not open.");
        }
        String schemaName = PacketUtil.databasesAsSchemas ? schema : database;
        if (schemaName == null) {
            schemaName = this.connection.getDatabase();
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Which alias, TABLE_CAT or TABLE_SCHEM, carries the database name depends on the schema
        // flag, so the values read below are already in place. TYPE is the constant 3 and PAGES
        // the constant 0 in every row.
        stringBuilder.append("SELECT " + (PacketUtil.databasesAsSchemas ? "NULL AS `TABLE_CAT`, `TABLE_SCHEMA` AS `TABLE_SCHEM`" : "`TABLE_SCHEMA` AS `TABLE_CAT`, NULL AS `TABLE_SCHEM`") + ", `TABLE_NAME`, `NON_UNIQUE`, NULL AS `INDEX_QUALIFIER`, `INDEX_NAME`, 3 AS `TYPE`, `SEQ_IN_INDEX` AS `ORDINAL_POSITION`, `COLUMN_NAME`, `COLLATION` AS `ASC_OR_DESC`, `CARDINALITY`, 0 AS `PAGES`, NULL AS `FILTER_CONDITION` FROM `INFORMATION_SCHEMA`.`STATISTICS` ");
        stringBuilder.append("WHERE ").append("`TABLE_NAME` = ").append(MysqlDataContext.quoteString(table, "'")).append(" ");
        if (!StringUtil.isNullOrEmpty(schemaName)) {
            stringBuilder.append("AND `TABLE_SCHEMA` = ").append(MysqlDataContext.quoteString(schemaName, "'")).append(" ");
        }
        // Unique indexes, with NON_UNIQUE 0, sort before non-unique ones. Within one index, rows
        // follow SEQ_IN_INDEX, so a composite index lists its columns in key order.
        stringBuilder.append("ORDER BY `NON_UNIQUE`, `INDEX_NAME`, `SEQ_IN_INDEX`");
        // Zero-based positions in SELECT order, kept in step with the column list above.
        int catalogIdx = 0;
        int schemaIdx = 1;
        int tableIdx = 2;
        int nonUniqueIdx = 3;
        int qualifierIdx = 4;
        int indexNameIdx = 5;
        int typeIdx = 6;
        int ordinalIdx = 7;
        int columnIdx = 8;
        int sortOrderIdx = 9;
        int cardinalityIdx = 10;
        int pagesIdx = 11;
        int filterIdx = 12;
        MySqlResultSet mySqlResultSet = null;
        ArrayList<IndexInfo> arrayList = new ArrayList<IndexInfo>();
        Protocol command = new Protocol(stringBuilder.toString(), 1, this.connection);
        try {
            mySqlResultSet = command.executeQuery();
            while (mySqlResultSet.next()) {
                String tableCatalog = (String)mySqlResultSet.getObjectValue(catalogIdx, Types.VARCHAR);
                String tableSchema = (String)mySqlResultSet.getObjectValue(schemaIdx, Types.VARCHAR);
                String tableName = (String)mySqlResultSet.getObjectValue(tableIdx, Types.VARCHAR);
                // A null or unparseable NON_UNIQUE falls back to 0 through the parse default, so
                // such a row is treated as unique.
                boolean nonUnique = true;
                // NON_UNIQUE is 0 for a unique index. The unique flag passed to IndexInfo is the
                // negation of nonUnique.
                if (StringUtil.parseInt((String)mySqlResultSet.getObjectValue(nonUniqueIdx, Types.VARCHAR), 0) == 0) {
                    nonUnique = false;
                }
                String indexQualifier = (String)mySqlResultSet.getObjectValue(qualifierIdx, Types.VARCHAR);
                String indexName = (String)mySqlResultSet.getObjectValue(indexNameIdx, Types.VARCHAR);
                boolean primary = false;
                // MySQL names the primary-key index PRIMARY, so this name test alone decides the
                // primary flag, comparing without regard to case.
                if (StringUtil.equalsIgnoreCase(indexName, "PRIMARY")) {
                    primary = true;
                }
                // The query always returns 3 here; the default 3 applies only if the text cannot
                // be parsed.
                int indexType = StringUtil.parseInt((String)mySqlResultSet.getObjectValue(typeIdx, Types.VARCHAR), 3);
                int ordinal = StringUtil.parseInt((String)mySqlResultSet.getObjectValue(ordinalIdx, Types.VARCHAR), 0);
                String columnName = (String)mySqlResultSet.getObjectValue(columnIdx, Types.VARCHAR);
                String sortOrder = (String)mySqlResultSet.getObjectValue(sortOrderIdx, Types.VARCHAR);
                StringUtil.parseInt((String)mySqlResultSet.getObjectValue(cardinalityIdx, Types.VARCHAR), 0);
                StringUtil.parseInt((String)mySqlResultSet.getObjectValue(pagesIdx, Types.VARCHAR), 0);
                String filterCondition = (String)mySqlResultSet.getObjectValue(filterIdx, Types.VARCHAR);
                // Each STATISTICS row becomes its own IndexInfo, so an index over two columns
                // yields two entries with ordinals 1 and 2.
                arrayList.add(new IndexInfo(tableCatalog, tableSchema, tableName, indexName, columnName, !nonUnique, primary, indexType, sortOrder, ordinal, null));
            }
        } catch (DataContextException ex) {
            throw new DataContextException("DataContext", ExceptionMessages.getMessage(ex));
        } finally {
            if (mySqlResultSet != null) {
                mySqlResultSet.close();
            }
        }
        return arrayList.toArray(new IndexInfo[arrayList.size()]);
    }

    @Override
    public ProcedureInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception {
        MySqlResultSet mySqlResultSet = null;
        if (this.connection == null) {
            throw new DataContextException("DataContext", "The connection is not open.");
        }
        // Here the first argument is named catalog, but it plays the same role as database in the
        // other metadata methods.
        String schemaName = PacketUtil.databasesAsSchemas ? schema : catalog;
        if (schemaName == null) {
            schemaName = this.connection.getDatabase();
        }
        StringBuilder stringBuilder = new StringBuilder();
        // The ROUTINE_TYPE filter excludes stored functions, so only procedures are listed.
        stringBuilder.append("SELECT routine_name as name, routine_schema as `schema`, routine_type as type, routine_catalog as catalog FROM INFORMATION_SCHEMA.Routines WHERE ROUTINE_TYPE='PROCEDURE'");
        if (!StringUtil.isNullOrEmpty(schemaName)) {
            stringBuilder.append(" AND routine_schema = ").append(MysqlDataContext.quoteString(schemaName, "'")).append(" ");
        }
        int nameIdx = 0;
        int schemaIdx = 1;
        int typeIdx = 2;
        Protocol command = new Protocol(stringBuilder.toString(), 1, this.connection);
        try {
            mySqlResultSet = command.executeQuery();
            ArrayList<ProcedureInfo> objectArray = new ArrayList<ProcedureInfo>();
            while (mySqlResultSet.next()) {
                String catalog2;
                String schemaName2;
                String routineSchema = (String)mySqlResultSet.getObjectValue(schemaIdx, Types.VARCHAR);
                if (PacketUtil.databasesAsSchemas) {
                    catalog2 = null;
                    schemaName2 = routineSchema;
                } else {
                    catalog2 = routineSchema;
                    schemaName2 = null;
                }
                String procname = (String)mySqlResultSet.getObjectValue(nameIdx, Types.VARCHAR);
                String procType = (String)mySqlResultSet.getObjectValue(typeIdx, Types.VARCHAR);
                // Because of the filter, procType is the ROUTINE_TYPE text "PROCEDURE" for every
                // row.
                objectArray.add(new ProcedureInfo(catalog2, schemaName2, procname, procType, null, null));
            }
            return objectArray.toArray(new ProcedureInfo[objectArray.size()]);
        } catch (DataContextException ex) {
            throw new DataContextException("DataContext", ExceptionMessages.getMessage(ex));
        } finally {
            if (mySqlResultSet != null) {
                mySqlResultSet.close();
            }
        }
    }

    @Override
    public ProcedureColumnInfo[] getProcedureColumns(String database, String schema, String procedure) throws Exception {
        if (this.connection == null) {
            throw new DataContextException("DataContext", "The connection is not open.");
        }
        // Same database choice as the other metadata methods, but the parameter list comes from
        // the connection rather than from a query built here.
        String current_db = PacketUtil.databasesAsSchemas ? schema : database;
        if (current_db == null) {
            current_db = this.connection.getDatabase();
        }
        try {
            ArrayList<ProcedureColumnInfo> arrayList = new ArrayList<ProcedureColumnInfo>();
            QualifiedName procedureString = new QualifiedName(current_db, null, procedure);
            // The parameters keep the order in which the connection returns them, and ordinal
            // numbers them from 0 in that order.
            Vector<ProcedureParamInfo> vector = this.connection.getProcedureParameters(procedureString, "PROCEDURE");
            int ordinal = 0;
            for (ProcedureParamInfo procedureParamInfo : vector) {
                String name = procedureParamInfo.getName();
                String catalog2;
                String database2;
                if (PacketUtil.databasesAsSchemas) {
                    catalog2 = null;
                    database2 = current_db;
                } else {
                    catalog2 = current_db;
                    database2 = null;
                }
                int direction = 1;
                // Translates the direction code: 1 stays 1, 2 becomes 4, 3 becomes 2 and 6 becomes
                // 5. Any other value keeps the initial 1.
                switch (procedureParamInfo.getDirection()) {
                    case 1: {
                        direction = 1;
                        break;
                    }
                    case 2: {
                        direction = 4;
                        break;
                    }
                    case 3: {
                        direction = 2;
                        break;
                    }
                    case 6: {
                        direction = 5;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                int type = procedureParamInfo.getDataType();
                int mySQLType = PacketUtil.mapDataType(type);
                String dataTypeName = procedureParamInfo.getTypeName();
                // resolveSizes returns three values: index 0 is passed as the SQL type, index 1 as
                // the data size and index 2 as the convert buffer. The raw getDataType value is
                // mapped separately by mapDataType.
                int[] metaValues = PacketUtil.resolveSizes(dataTypeName, procedureParamInfo.getSize(), procedureParamInfo.getPrecision(), procedureParamInfo.getScale());
                int SQLType = metaValues[0];
                int dataSize = metaValues[1];
                int convertBuffer = metaValues[2];
                // The full name joins procedure and parameter with a dot, so parameter qty of
                // procedure add_item becomes "add_item.qty".
                arrayList.add(new ProcedureColumnInfo(ordinal++, procedure + "." + name, catalog2, database2, procedure, name, direction, mySQLType, SQLType, dataSize, convertBuffer, true, false, dataTypeName, null, null));
            }
            return arrayList.toArray(new ProcedureColumnInfo[arrayList.size()]);
        } catch (DataContextException ex) {
            throw new DataContextException("DataContext", ExceptionMessages.getMessage(ex));
        }
    }

    @Override
    public QueryOutcome executeDml(QueryRequest queryRequest) throws Exception {
        if (this.connection == null) {
            throw new DataContextException("DataContext", "The connection is not open.");
        }
        QueryType queryType = queryRequest.getQuery().getQueryType();
        // Only INSERT, UPDATE and DELETE reach the server, and their SQL text runs with no
        // parameters bound. Every other query type returns null without sending anything.
        if (queryType == QueryType.INSERT || queryType == QueryType.UPDATE || queryType == QueryType.DELETE) {
            try {
                String sql = queryRequest.getQuery().getSql();
                Protocol command = new Protocol(sql, 1, this.connection);
                return command.execute();
            } catch (DataContextException ex) {
                throw new DataContextException("DataContext", ExceptionMessages.getMessage(ex));
            }
        }
        return null;
    }

    /**
     * Takes one of three paths. An open cursor re-runs its prepared statement. A procedure call
     * binds values against the procedure's declared parameters. Anything else runs as a statement
     * whose handling depends on the query type.
     */
    @Override
    public QueryOutcome execute(QueryRequest queryRequest, ParameterList parameters, int options) throws Exception {
        if (this.connection == null) {
            throw new DataContextException("DataContext", "The connection is not open.");
        }
        // an open cursor re-executes its prepared statement
        if ( queryRequest.hasCursor() ) {
            // The cursor path sends the prepared statement id from getFetchRow over
            // this.connection, so the busy check further down does not apply to it. The target
            // table name is passed only when the query has a target.
            MySqlResultSet cursor = (MySqlResultSet) queryRequest.getCursor();
            if ( cursor != null ) {
                boolean hasTarget = queryRequest.getQuery().getTarget() != null;
                ColumnMetadata[] columnCache = cursor.getColumnCache();
                UpdateResult result = (UpdateResult) this.sendPreparedQuery( cursor.getFetchRow(), parameters, !hasTarget ? null : queryRequest.getQuery().getTarget().getTableName(), columnCache );
                // When the cursor had no cached columns, the metadata of the first UpdateResult
                // that carries some is stored on it. Later runs pass that metadata in, so
                // sendPreparedQuery does not load the columns again.
                if (hasTarget && columnCache == null && result != null) {
                    cursor.setColumnCache( result.getColumnMetadata() );
                }
                return result;
            }
        }

        String sql = queryRequest.getQuery().getSql();
        // With a parsed statement, options 2 and 8 are checked first and add LIMIT 0 or LIMIT 1.
        // After that, QueryPassthrough true keeps the original text, and otherwise the statement
        // is rendered again by the MySQL builder. QueryPassthrough defaults to false when missing
        // or unparseable. Without a parsed statement the original text is always used.
        if (queryRequest.getQuery().getStatement() != null) {
            if (options == 2) {
                SqlBuilder sqlBuilder = SqlBuilder.forDialect("MySQL");
                sqlBuilder.setStatement(queryRequest.getQuery().getStatement());
                // LIMIT 0 makes the server return no rows for the rendered statement.
                SqlLiteral sqlLiteral = new SqlLiteral(LiteralType.NUMBER, "0");
                sqlBuilder.setLimit(sqlLiteral, null);
                sql = sqlBuilder.toSql();
            } else if (options == 8) {
                SqlBuilder sqlBuilder = SqlBuilder.forDialect("MySQL");
                sqlBuilder.setStatement(queryRequest.getQuery().getStatement());
                SqlLiteral sqlLiteral = new SqlLiteral(LiteralType.NUMBER, "1");
                sqlBuilder.setLimit(sqlLiteral, null);
                sql = sqlBuilder.toSql();
            } else if (StringUtil.parseBoolean(this.connectionProps.getProperty("QueryPassthrough"), false)) {
                sql = queryRequest.getQuery().getSql();
            } else {
                SqlBuilder sqlBuilder = SqlBuilder.forDialect("MySQL");
                sqlBuilder.setStatement(queryRequest.getQuery().getStatement());
                sql = sqlBuilder.toSql();
            }
        }
        MySqlClientConnection clientConnection = null;
        // While the shared connection is busy, a separate connection is opened for the statement
        // path. The cursor path above and the procedure path below still use this.connection.
        if (this.connection.isBusy()) {
            // The separate connection is opened with fromPool true. The finally block closes it
            // unless a result set is being handed back to the caller.
            clientConnection = MysqlDataContext.openConnection(this, true);
            clientConnection.open();
        } else {
            clientConnection = this.connection;
        }
        boolean streaming = false;
        try {
            Protocol command;
            if (!queryRequest.getQuery().isProcedureCall()) {
                command = new Protocol(sql, 1, clientConnection);
                // Parameter values are attached to the command before any execute call reads them.
                this.bindParams(command, parameters);
                QueryType queryType = queryRequest.getQuery().getQueryType();
                if (queryType == QueryType.INSERT) {
                    // INSERT goes through executeQuery rather than executeUpdate because the
                    // returned result set carries both the update count and the last insert id.
                    MySqlResultSet resultSet = command.executeQuery();
                    int rowsAffected = resultSet.getUpdateCount();

                    String lastInsertedId = null;
                    if (resultSet.getLastInsertId() != null) {
                        lastInsertedId = resultSet.getLastInsertId().toString();
                    }

                    ColumnSet columnSet = null;
                    // Column metadata is loaded only when an insert id exists and the query names
                    // a target table. The id is kept as text, so a generated 42 becomes "42".
                    if (lastInsertedId != null && queryRequest.getQuery().getTarget() != null) {
                        QualifiedName tableName = queryRequest.getQuery().getTarget().getTableName();
                        ColumnMetadata[] cm = this.connectionProps.loadColumns(tableName.getCatalog(), tableName.getSchema(), tableName.getName());
                        columnSet = new ColumnSet(cm);
                    }
                    // The result set is closed here, so the caller receives only the count, the
                    // columns and the id.
                    resultSet.close();
                    return new UpdateResult(rowsAffected, columnSet, lastInsertedId);
                } else if (queryType == QueryType.UPDATE || queryType == QueryType.DELETE || this.isSetStatement(queryRequest)) {
                    int rowsAffected = command.executeUpdate();
                    return new UpdateResult(rowsAffected);
                } else {
                    // Any other query type returns its result set to the caller, with the query
                    // type recorded on the command before it runs.
                    command.setQueryType(queryType);
                    MySqlResultSet resultSet = command.executeQuery();
                    // a separate connection is closed by the result set when the caller closes it
                    streaming = true;
                    return resultSet;
                }
            } else {
                QualifiedName qualifiedName;
                // isProcedureCall() is already true in this branch, so the choice depends only on
                // whether a parsed statement exists. Without one, the name is parsed from the SQL
                // text.
                if (queryRequest.getQuery().isProcedureCall() && queryRequest.getQuery().getStatement() != null) {
                    qualifiedName = queryRequest.getQuery().getStatement().getObjectName();
                } else {
                    qualifiedName = this.parseProcedureName(sql);
                }
                // The command text is the procedure name quoted with back-ticks by QualifiedName.
                // It runs on this.connection, not on the separate connection that may have been
                // opened above.
                command = new Protocol(qualifiedName.toQuotedString('`'), 4, this.connection);
                Vector<ProcedureParamInfo> parameterMetaData = this.connection.getProcedureParameters(qualifiedName, "PROCEDURE");
                int numberOfParams = parameterMetaData == null ? 0 : parameterMetaData.size();
                int numberOfParamValues = parameters == null ? 0 : parameters.size();
                // The counts must match exactly, with output parameters included in the declared
                // count. Two declared parameters with one value fail here before anything is
                // bound; null metadata or a null value list counts as zero.
                if (numberOfParams != numberOfParamValues) {
                    throw new DataContextException("DataContext", "The number of parameter names and values do not match.");
                }
                this.bindProcedureParams(command, parameterMetaData, parameters);
                return command.executeQuery();
            }
        } catch (DataContextException ex) {
            throw new DataContextException("DataContext", ExceptionMessages.getMessage(ex));
        } finally {
            // Closes only a separate connection, and only when no result set is carrying it back
            // to the caller; this also runs when an exception is thrown. The shared connection is
            // never closed here.
            if (clientConnection != this.connection && !streaming) {
                clientConnection.close();
            }
        }
    }


    @Override
    public void testConnection() throws Exception {
        MySqlClientConnection testConnection = null;
        try {
            // Opens an independent connection with fromPool false, so the check works whether or
            // not the context is open and leaves this.connection untouched. If openConnection
            // throws, testConnection stays null and nothing is closed.
            testConnection = MysqlDataContext.openConnection(this, false);
            testConnection.open();
        } finally {
            if (testConnection != null) {
                testConnection.close();
            }
        }
    }


    @Override
    public void open() throws Exception {
        // A second open() without close() throws instead of replacing the current connection.
        if (this.connection != null) {
            throw new DataContextException("DataContext", "The connection is already open.");
        }
        try {
            this.connection = MysqlDataContext.openConnection(this, false);
            this.connection.open();
            // The context is registered on the properties object only after the connection opens,
            // and only when that object is a ConnectionImpl.
            if (this.connectionProps instanceof ConnectionImpl) {
                ((ConnectionImpl) this.connectionProps).setDataContext(this);
            }
        } catch (Exception ex) {
            // When connect fails, the connection created just before is disconnected and cleared
            // before the error is rethrown, so a later open can try again.
            if (this.connection != null) {
                this.connection.close();
            }
            this.connection = null;
            throw new DataContextException("DataContext", ExceptionMessages.getMessage(ex));
        }
    }

    @Override
    public void close() throws Exception {
        // Calling close() on a context that is already closed does nothing and does not throw.
        if (this.connection != null) {
            this.connection.close();
        }
        this.connection = null;
    }

    @Override
    public ParentContext getParentContext() throws Exception {
        return null;
    }

    @Override
    public void cancel() throws Exception {
    }

    @Override
    public void addBatch(BatchQuery batchQuery) throws Exception {
        // Adds a row with no parameters. It still counts toward batchCount and groups with
        // neighbouring rows of the same text.
        this.addBatchWithParams(batchQuery, null);
    }


    @Override
    public void addBatchWithParams(BatchQuery batchQuery, ParameterList batchParameters) throws Exception {
        if (this.batchEntries == null) {
            this.batchEntries = new ArrayList<BatchEntry>();
        }
        // Only the last entry is compared, so grouping works on runs. Command texts A, A, B, A
        // give three entries holding 2, 1 and 1 rows, with batchCount 4.
        BatchEntry batchEntry = this.batchEntries.size() > 0 ? this.batchEntries.get(this.batchEntries.size() - 1) : null;
        BatchQuery lastBatchQuery = batchEntry == null ? null : batchEntry.getQuery();
        // consecutive queries with the same text share one command
        if (lastBatchQuery == null || !lastBatchQuery.getCommandText().equals(batchQuery.getCommandText())) {
            SqlBuilder sqlBuilder = SqlBuilder.forDialect("MySQL");
            // The "?" marker is set on a clone of DEFAULT, not on DEFAULT itself. The SQL is
            // rendered from the first query of each run, and later rows of the run only add
            // parameters.
            SqlFormatOptions formatOptions = SqlFormatOptions.DEFAULT.clone();
            formatOptions.setParameterMarker("?");
            sqlBuilder.setFormatOptions(formatOptions);
            String sql = sqlBuilder.render(batchQuery.getStatement());
            // The command is bound to whatever this.connection holds at add time; a later close
            // and reopen does not rebind it.
            Protocol command = new Protocol(sql, 1, this.connection);
            batchEntry = new BatchEntry(command, batchQuery);
            this.batchEntries.add(batchEntry);
        }
        // The parameter list is handed to the entry as is, including null, and ++batchCount counts
        // this row.
        batchEntry.addParameters(batchParameters);
        ++this.batchCount;
    }

    @Override
    public void clearBatch() throws Exception {
        if (this.batchEntries == null) {
            return;
        }
        // Only the rows and the count are reset. The list object and the last BatchContext stay as
        // they were.
        this.batchEntries.clear();
        this.batchCount = 0;
    }

    @Override
    public int[] executeBatch() throws Exception {
        // A batch that was never started returns an empty array. After clearBatch the list exists
        // but is empty, which also gives an empty array, plus a BatchContext with no query and no
        // rows.
        if (this.batchEntries == null) {
            return new int[0];
        }
        try {
            for (BatchEntry batchEntry : this.batchEntries) {
                Protocol command = batchEntry.getCommand();
                // Each entry is prepared and then executed in add order. An exception in one entry
                // stops the loop, so later entries do not run and no totals or BatchContext are
                // produced.
                command.prepare();
                command.executeBatch(batchEntry);
            }
        } catch (DataContextException ex) {
            throw new DataContextException("DataContext", ExceptionMessages.getMessage(ex));
        }
        // Flattens the per-entry results into one array in add order, using the running offset n.
        // With entry counts 2, 1 and 1, slots 0 and 1 come from the first entry, slot 2 from the
        // second and slot 3 from the third.
        int n = 0;
        int[] batchTotals = new int[this.batchCount];
        for (int i = 0; i < this.batchEntries.size(); ++i) {
            BatchEntry batchEntry = this.batchEntries.get(i);
            for (int j = 0; j < batchEntry.getCount(); ++j) {
                batchTotals[n + j] = batchEntry.getResult(j);
            }
            n += batchEntry.getCount();
        }
        // Built after the totals, so batchContext always describes the run that just completed.
        this.batchContext = createBatchContext();
        return batchTotals;
    }

    /** The last batch this context ran, or null. */
    public BatchContext getBatchContext() {
        return this.batchContext;
    }

    /** The session of the open server connection, or null. */
    public ConnectionInfo getSession() {
        return (this.connection == null) ? null : this.connection.getSession();
    }

    /**
     * The batch just run: one Row a batch row, with Success, the error's ErrorMessage, the row's
     * parameters by name (without @) and the insert id under the first key column of the target.
     */
    private BatchContext createBatchContext() {
        // The query and its target table come from the first entry only, even when later entries
        // hold other statements.
        BatchQuery query = this.batchEntries.isEmpty() ? null : this.batchEntries.get(0).getQuery();
        QualifiedName table = (query == null || query.getTarget() == null) ? null : query.getTarget().getTableName();
        String key = null;
        try {
            // The key is the first column, in ordinal order, whose isKey is true. getColumns
            // queries the server, so any failure there, including a closed connection, is caught
            // below and leaves key null.
            for (ColumnMetadata column : (table == null) ? new ColumnMetadata[0] : getColumns(table.getCatalog(), table.getSchema(), table.getName())) {
                if (key == null && column.isKey()) {
                    key = column.getName();
                }
            }
        } catch (Exception e) {
            // without the table's columns the rows carry no insert id
        }
        List<Row> rows = new ArrayList<Row>();
        for (BatchEntry batchEntry : this.batchEntries) {
            for (int i = 0; i < batchEntry.getCount(); ++i) {
                Row row = RowFactory.create();
                // A row whose parameters are null gets only the insert id and the status fields.
                // One leading @ is removed from each parameter name, so "@name" is stored under
                // "name".
                for (Parameter parameter : (batchEntry.getParameters(i) == null) ? new ParameterList() : batchEntry.getParameters(i)) {
                    row.set(parameter.getName().replaceFirst("^@", ""), parameter.getValue());
                }
                // An insert id that is null or "0" is left out, so rows that generated no id have
                // no key field.
                if (key != null && batchEntry.getInsertId(i) != null && !"0".equals(batchEntry.getInsertId(i))) {
                    row.set(key, batchEntry.getInsertId(i));
                }
                Exception error = batchEntry.getException(i);
                // Success holds the text "true" or "false". ErrorMessage is null for a row that
                // succeeded.
                row.set("Success", String.valueOf(error == null));
                row.set("ErrorMessage", (error == null) ? null : ExceptionMessages.getMessage(error));
                rows.add(row);
            }
        }
        // Each run gets a fresh random UUID as its identifier.
        return new BatchContext(query, table, java.util.UUID.randomUUID().toString(), rows);
    }

    @Override
    public int getBatchResult(int index) {
        if (this.batchEntries == null) {
            return 0;
        }
        // Maps a flat index to its entry by subtracting each entry's count. With counts 2, 1 and
        // 1, index 2 passes the first entry (its offset becomes 0) and reads result 0 of the
        // second. Out-of-range indexes, and a context with no batch, return 0.
        if (index > -1 && index < this.batchCount) {
            int offset = index;
            for (int batchEntryCounter = 0; batchEntryCounter < this.batchEntries.size(); ++batchEntryCounter) {
                if (offset < this.batchEntries.get(batchEntryCounter).getCount()) {
                    return this.batchEntries.get(batchEntryCounter).getResult(offset);
                }
                offset -= this.batchEntries.get(batchEntryCounter).getCount();
            }
        }
        return 0;
    }

    @Override
    public Exception getBatchException(int index) {
        if (this.batchEntries == null) {
            return null;
        }
        // Uses the same index mapping as getBatchResult. An out-of-range index or no batch gives
        // null, so null alone does not tell success from an invalid index.
        if (index > -1 && index < this.batchCount) {
            int offset = index;
            for (int batchEntryCounter = 0; batchEntryCounter < this.batchEntries.size(); ++batchEntryCounter) {
                if (offset < this.batchEntries.get(batchEntryCounter).getCount()) {
                    return this.batchEntries.get(batchEntryCounter).getException(offset);
                }
                offset -= this.batchEntries.get(batchEntryCounter).getCount();
            }
        }
        return null;
    }

    @Override
    public int getBatchSize() {
        return this.batchCount;
    }

    private ConnectionProperties2 getConnectionProps() {
        return this.connectionProps;
    }


    private DatabaseInfo[] listDatabases() throws Exception {
        if (this.connection == null) {
            throw new DataContextException("DataContext", "The connection is not open.");
        }
        // SHOW DATABASES returns one name per row in column 0. Both getDatabases and getSchemas
        // rely on this list, depending on the schema flag.
        Protocol command = new Protocol("SHOW DATABASES", 1, this.connection);
        MySqlResultSet resultSet = null;
        try {
            resultSet = command.executeQuery();
            ArrayList<String> arrayList = new ArrayList<String>();
            while (resultSet.next()) {
                String dbName = (String)resultSet.getObjectValue(0, Types.VARCHAR);
                arrayList.add(dbName);
            }
            return DatabaseInfo.fromNames(arrayList.toArray(new String[arrayList.size()]));
        } catch (DataContextException ex) {
            throw new DataContextException("DataContext", ExceptionMessages.getMessage(ex));
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
        }
    }

    /**
     * Runs an already prepared statement by id, writing straight to the session's socket instead
     * of going through Protocol. It encodes one execute request with the parameters according to
     * the server capabilities, sends it, and reads exactly one reply packet. Only the cursor path
     * of execute calls it, always over this.connection.
     */
    private QueryOutcome sendPreparedQuery(int prepareId, ParameterList parameters, QualifiedName targetTable, ColumnMetadata[] cm) throws Exception {
        ConnectionInfo connectionInfo = this.connection.getSession();
        MySqlConnection socket = connectionInfo.getConnection();
        PacketWriter request = new PacketWriter();
        try {
            PacketCodec.writeExecute(request, prepareId, parameters, connectionInfo.getServerCapabilities());
            PacketReader reader = socket.sendPacket(request.toPacket((byte) 0), true);
            // A null reader means no response packet arrived, which is reported as an error rather
            // than as an empty result.
            if (reader == null) {
                throw new DataContextException("Statement", "No expected response packet from server.");
            }
            byte[] data = reader.readPacket(true);
            int messageType = PacketUtil.getPacketType(data);
            if (messageType == 0) {
                // OK
                ResultPacketInfo packetInfo = PacketCodec.parseResultHeader(new ByteReader(data), connectionInfo.getClientFlags(), connectionInfo.getCharset());
                // Only a positive insert id leads to column metadata. Metadata passed in by the
                // caller is reused; otherwise the target table's columns are loaded through
                // connectionProps. An insert that generates id 7 returns an UpdateResult holding
                // the count, the columns and "7".
                if (packetInfo.getInsertId() > 0) {
                    if (targetTable != null && cm == null) {
                        cm = this.connectionProps.loadColumns(targetTable.getCatalog(), targetTable.getSchema(), targetTable.getName());
                    }
                    return new UpdateResult(packetInfo.getUpdateCount(), (cm == null) ? null : new ColumnSet(cm), "" + packetInfo.getInsertId());
                } else {
                    return new UpdateResult(packetInfo.getUpdateCount());
                }
            } else if (messageType == 255) {
                // ERROR
                ByteReader reader2 = new ByteReader(data);
                ErrorPacket errorPacket = PacketCodec.parseError(reader2, connectionInfo.getClientFlags(), connectionInfo.getCharset());
                int sqlErrorCode = errorPacket.getErrorCode();
                // Error code 1053 is raised as a ServerErrorException with the short message.
                // Every other code becomes a DataContextException with the full message.
                if (sqlErrorCode == 1053) {
                    throw new ServerErrorException("Statement", errorPacket.getMessage());
                }
                throw new DataContextException("Statement", errorPacket.getFullMessage());
            } else {
                // other packet types are not handled here
                return null;
            }
        } catch (DataContextException ex) {
            // The DataContextException thrown in the error branch above is also caught here and
            // wrapped again, with the same "Statement" source.
            throw new DataContextException("Statement", StringUtil.exceptionMessage(ex));
        }
    }


    /**
     * For each parameter, direction 1 registers an output parameter by name and binds no value.
     * Otherwise a provider type code is chosen from the parameter's data type, and the value,
     * possibly rewritten, is added. A null value skips the switch and is sent with code 254. A
     * null list binds nothing.
     */
    private void bindParams(Protocol command, ParameterList parameters) throws Exception {
        if (parameters != null) {
            for (Parameter param : parameters) {
                if (param.getDirection() == 1) {
                    command.addOutputParameter(param.getName());
                    continue;
                }
                int providerDataType = 254;
                String parameterValue = param.getValue();
                if (parameterValue != null) {
                    switch (param.getDataType()) {
                        case -6: {
                            providerDataType = 1;
                            break;
                        }
                        case 4: {
                            providerDataType = 3;
                            break;
                        }
                        case 5: {
                            providerDataType = 2;
                            break;
                        }
                        case 16: {
                            providerDataType = 16;
                            break;
                        }
                        case 2004:
                        case -4:
                        case -3:
                        case -2: {
                            providerDataType = 252;
                            // The value text is placed between X' and ', MySQL's hexadecimal
                            // literal syntax, and sent with type 252. For example, ABCD is sent as
                            // X'ABCD'.
                            parameterValue = "X'" + parameterValue + "'";
                            break;
                        }
                        case -5: {
                            providerDataType = 8;
                            break;
                        }
                        case 93: {
                            // The value is parsed and reformatted to the pattern yyyy-MM-dd
                            // HH:mm:ss, while the provider type stays 254.
                            parameterValue = DateFormatter.parse(parameterValue).format("yyyy-MM-dd HH:mm:ss");
                            break;
                        }
                        // Any data type without a case is sent with 254 and its value unchanged.
                        default: {
                            providerDataType = 254;
                        }
                    }
                }
                command.addParameter(param.getName(), providerDataType, parameterValue);
            }
        }
    }

    /**
     * Binds values in the procedure's declared parameter order. Each declared parameter takes the
     * supplied value whose name matches ignoring case, and falls back to the value at the same
     * position only when no name matches. Declared (QTY, ID) with values named ID then QTY binds
     * QTY from position 1 and ID from position 0. Declared direction 2 registers an output
     * parameter and takes no value.
     */
    private void bindProcedureParams(Protocol command, Vector<ProcedureParamInfo> parameterMetaData, ParameterList parameters) throws Exception {
        if (parameters != null) {
            int numberOfParams = parameterMetaData == null ? 0 : parameterMetaData.size();
            Hashtable<String, Integer> paramHash = new Hashtable<String, Integer>();
            // Reads value names only up to the declared count; execute has already checked that
            // the two counts are equal.
            for (int i2 = 0; i2 < numberOfParams; ++i2) {
                paramHash.put(parameters.get(i2).getName().toUpperCase(), i2);
            }
            for (int i3 = 0; i3 < numberOfParams; ++i3) {
                ProcedureParamInfo info = parameterMetaData.get(i3);
                if (info.getDirection() == 2) {
                    command.addOutputParameter(info.getName());
                    continue;
                }
                String paramName = info.getName();
                int n = i3;
                if (paramHash != null && paramHash.containsKey(paramName.toUpperCase())) {
                    n = paramHash.get(paramName.toUpperCase()).intValue();
                }
                int providerDataType = 254;
                String parameterValue = parameters.get(n).getValue();
                if (parameterValue != null) {
                    String typeName = info.getTypeName();
                    // The provider type is chosen from the declared type name, not from the
                    // value's data type. BOOLEAN gets 16, DATETIME values are reformatted and keep
                    // 254, and every other name gets 254.
                    if (typeName.equalsIgnoreCase("BOOLEAN")) {
                        providerDataType = 16;
                    } else if (typeName.equalsIgnoreCase("DATETIME")) {
                        parameterValue = DateFormatter.parse(parameterValue).format("yyyy-MM-dd HH:mm:ss");
                    } else {
                        providerDataType = 254;
                    }
                }
                command.addParameter(info.getName(), providerDataType, parameterValue);
            }
        }
    }


    /**
     * Builds a plain command over this.connection with a smaller mapping than bindParams. Only
     * data types 16 and 93 get special handling, and every other value goes out as 254, unchanged.
     */
    private Protocol createStatement(String sql, ParameterList parameters) throws Exception {
        Protocol command = new Protocol(sql, 1, this.connection);
        if (parameters != null) {
            for (Parameter param : parameters) {
                if (param.getDirection() == 1 ) {
                    command.addOutputParameter(param.getName());
                    continue;
                }
                int providerDataType = 254;
                String parameterValue = param.getValue();
                if (parameterValue != null) {
                    switch (param.getDataType()) {
                        case 16: {
                            providerDataType = 16;
                            break;
                        }
                        case 93: {
                            parameterValue = DateFormatter.parse(parameterValue).format("yyyy-MM-dd HH:mm:ss");
                            break;
                        }
                        default: {
                            providerDataType = 254;
                        }
                    }
                }
                command.addParameter(param.getName(), providerDataType, parameterValue);
            }
        }
        return command;
    }

    private Protocol createCallable(String sql, ParameterList parameters) throws Exception {
        return null;
    }

    /**
     * The server comes from "server", then "host", then 127.0.0.1. Port defaults to 3306, SSHPort
     * to 22 and UseSSH to false. After construction every property in the set is also copied onto
     * the connection by name. The connection is returned unopened, so each caller calls open()
     * itself.
     */
    private static MySqlClientConnection openConnection(MysqlDataContext dc, boolean fromPool) throws Exception {
        ConnectionProperties2 cProps = dc.getConnectionProps();
        String server = cProps.getProperty("server");
        if (StringUtil.isNullOrEmpty(server)) {
            server = cProps.getProperty("host");
        }
        if (StringUtil.isNullOrEmpty(server)) {
            server = "127.0.0.1";
        }
        // A port property of "3307" gives 3307; a missing port gives 3306.
        int port = StringUtil.parseInt(cProps.getProperty("port"), 3306);
        String database = cProps.getProperty("database");
        String username = cProps.getProperty("user");
        String password = cProps.getProperty("password");
        boolean useSSH = StringUtil.parseBoolean(cProps.getProperty("UseSSH"), false);
        String sshServerAddress = cProps.getProperty("SSHServer");
        int sshPort = StringUtil.parseInt(cProps.getProperty("SSHPort"), 22);
        String sshUserName = cProps.getProperty("SSHUser");
        String sshSecret = cProps.getProperty("SSHPassword");
        String sshServerFingerPrint = cProps.getProperty("SSHServerFingerPrint");
        MySqlClientConnection clientConnection = new MySqlClientConnection(cProps, server, port, database, username, password, useSSH, sshServerAddress, sshPort, sshUserName, sshSecret, sshServerFingerPrint, fromPool);
        for (String propertyName : cProps.getPropertyNames()) {
            clientConnection.setProperty(propertyName, cProps.getProperty(propertyName));
        }
        return clientConnection;
    }

    /**
     * Skips a leading "{" and then a leading CALL, so both "{CALL db.proc}" and "CALL proc" reach
     * the name parser. The database is the parser's second part, else its first, else the
     * connection's current database. The procedure name is the third part.
     */
    private QualifiedName parseProcedureName(String procedureString) throws Exception {
        SqlTokenizer lexer = new SqlTokenizer(procedureString);
        SqlToken token = lexer.peek();
        if (token.equals("{")) {
            lexer.read();
            token = lexer.peek();
        }
        if (token.equals("CALL")) {
            lexer.read();
        }
        String[] parts = ProcedureNameParser.parseName(lexer);
        String dbName = parts[1] == null ? parts[0] : parts[1];
        String procName = parts[2];
        return new QualifiedName(dbName = dbName == null ? this.connection.getDatabase() : dbName, null, procName);
    }


    private boolean isSetStatement(QueryRequest query) {
        if (query == null || query.getQuery() == null) {
            return false;
        }
        // Only the first token is examined, and it is compared with "SET" ignoring case.
        SqlTokenizer lexer = new SqlTokenizer(query.getQuery().getSql());
        try {
            SqlToken token = lexer.read();
            if (token.equals("SET")) {
                return true;
            }
            return false;
        } catch (Exception e) {
            // Any exception while reading the first token means the text is not treated as a SET
            // statement.
            return false;
        }

    }

    @Override
    public QueryOutcome findCursor(String cursorId) throws Exception {
        return null;
    }

    @Override
    public QueryOutcome findStatement(String statementId) throws Exception {
        return null;
    }

    /**
     * keyType 2 filters on the referenced, primary-key side, and any other value filters on the
     * referencing side. An empty or null schema, database or table becomes the condition 1, which
     * matches every row, so calling with no arguments lists every foreign key the server reports.
     * Each result row becomes a ForeignKeyInfo whose last argument is the fixed 7.
     */
    @Override
    public ForeignKeyInfo[] getKeys(String database, String schema, String table, int keyType) throws Exception {
        if (this.connection == null) {
            throw new DataContextException("DataContext", "The connection is not open.");
        }
        ForeignKeyCollector foreignKeys = new ForeignKeyCollector();
        String serverVersion = this.connection.getServerVersion();
        // The major version is the text before the first dot of the server's version string. A
        // value of 8 or more picks the query with PK_NAME; lower values, and the -1 given by an
        // unparseable prefix, pick the legacy query.
        int majorVersion = StringUtil.parseInt(serverVersion.substring(0, serverVersion.indexOf(".")), -1);
        String query = majorVersion >= 8 ? FOREIGN_KEYS_QUERY : FOREIGN_KEYS_QUERY_LEGACY;
        Protocol command = null;
        if (keyType == 2) {
            command = new Protocol(StringUtil.format(query, new String[]{PacketUtil.databasesAsSchemas ? (StringUtil.isNullOrEmpty(schema) ? "1" : "A.REFERENCED_TABLE_SCHEMA = " + MysqlDataContext.quoteString(schema, "'")) : (StringUtil.isNullOrEmpty(database) ? "1" : "A.REFERENCED_TABLE_SCHEMA = " + MysqlDataContext.quoteString(database, "'")), StringUtil.isNullOrEmpty(table) ? "1" : "A.REFERENCED_TABLE_NAME = " + MysqlDataContext.quoteString(table, "'")}), 1, this.connection);
        } else {
            command = new Protocol(StringUtil.format(query, new String[]{PacketUtil.databasesAsSchemas ? (StringUtil.isNullOrEmpty(schema) ? "1" : "A.TABLE_SCHEMA = " + MysqlDataContext.quoteString(schema, "'")) : (StringUtil.isNullOrEmpty(database) ? "1" : "A.TABLE_SCHEMA = " + MysqlDataContext.quoteString(database, "'")), StringUtil.isNullOrEmpty(table) ? "1" : "A.TABLE_NAME = " + MysqlDataContext.quoteString(table, "'")}), 1, this.connection);
        }
        MySqlResultSet mySqlResultSet = command.executeQuery();
        while (mySqlResultSet.next()) {
            // Positions follow the SELECT list: 0 and 1 are the primary catalog and schema, 2 and
            // 3 its table and column, 4 and 5 the foreign catalog and schema, 6 and 7 its table
            // and column, 8 FK_NAME and 9 PK_NAME. A multi-column foreign key yields one row per
            // column.
            String pkCatalog = (String)mySqlResultSet.getValueAt(0, 12);
            String pkSchema = (String)mySqlResultSet.getValueAt(1, 12);
            String fkCatalog = (String)mySqlResultSet.getValueAt(4, 12);
            String fkSchema = (String)mySqlResultSet.getValueAt(5, 12);
            String pkTable = (String)mySqlResultSet.getValueAt(2, 12);
            String pkColumn = (String)mySqlResultSet.getValueAt(3, 12);
            String fkTable = (String)mySqlResultSet.getValueAt(6, 12);
            String fkColumn = (String)mySqlResultSet.getValueAt(7, 12);
            String fkName = (String)mySqlResultSet.getValueAt(8, 12);
            String pkName = (String)mySqlResultSet.getValueAt(9, 12);
            foreignKeys.add(new ForeignKeyInfo(pkCatalog, pkSchema, pkTable, pkColumn, fkCatalog, fkSchema, fkTable, fkColumn, pkName, fkName, 7));
        }
        mySqlResultSet.close();
        return foreignKeys.toArray();
    }

    /**
     * Returns a single-quoted SQL string literal or a quoted identifier. A null value gives the
     * bare word NULL, and any other value is trimmed first, so surrounding spaces are lost. With
     * "'" as the escape, backslashes are doubled before each quote is doubled, so " it's " becomes
     * 'it''s'. With a back-tick escape, a`b becomes `a``b` and backslashes stay as they are.
     */
    public static String quoteString(String value, String escapeValue) {
        if (value == null) {
            return "NULL";
        }
        value = value.trim();
        if ("'".equals(escapeValue)) {
            // backslash is an escape character inside MySQL string literals
            value = StringUtil.replace(value, "\\", "\\\\");
        }
        return escapeValue + StringUtil.replace(value, escapeValue, escapeValue + escapeValue) + escapeValue;
    }
}
