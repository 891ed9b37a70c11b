/*
 * Serves a fixed set of virtual sys_ tables by answering SELECT queries against them. These cover
 * catalogs, schemas, tables, views, columns, keys, procedures, indexes, connection properties, SQL
 * capabilities, query statistics, sync status, batch identity results, driver options and product
 * information. getColumns picks a column layout by table name, and executeMetadataQuery calls it
 * first. It then reads names and filter values out of the WHERE clause, asks the connection for
 * metadata through a per-table row builder, and keeps only rows that pass matchesWhere. Column
 * layouts and custom column lists are static: they are built once under a shared lock and reused
 * by every instance. The schema, table, column and procedure filters are instance fields that each
 * query overwrites before the row builders read them. A filter with wildcards is not sent to the
 * source; the builders narrow the wider list with the pattern afterwards.
 */
package LanveZo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Extends MetadataProviderBase, whose constructor receives the connection, and implements
 * MetadataProvider. The row builders that read live metadata call the held DriverConnection
 * directly. The static layouts below are shared by every instance, so a layout or custom list
 * built for one connection serves all later ones.
 */
public class SysTableProvider extends MetadataProviderBase implements MetadataProvider {
  /**
   * Single monitor for the lazy creation of every static layout below, and through those getters
   * also of the custom column lists and columnIndexMap; all instances lock on this one object.
   */
  private static Object lock = new Object();
  /**
   * Each layout list stays null until its getter first runs, then holds the ColumnMetadata for one
   * sys_ table for as long as the class is loaded. The getters hand out a ColumnSet over a new
   * array of these objects on each call.
   */
  private static List<ColumnMetadata> catalogColumns;
  private static List<ColumnMetadata> schemaColumns;
  private static List<ColumnMetadata> tablesViewsColumns;
  private static List<ColumnMetadata> tableListColumns;
  private static List<ColumnMetadata> viewListColumns;
  private static List<ColumnMetadata> tableColumnDefs;
  private static List<ColumnMetadata> viewColumnDefs;
  private static List<ColumnMetadata> procedureColumns;
  private static List<ColumnMetadata> procedureParameterColumns;
  private static List<ColumnMetadata> keyColumnDefs;
  private static List<ColumnMetadata> foreignKeyColumns;
  private static List<ColumnMetadata> connectionPropColumns;
  private static List<ColumnMetadata> sqlInfoColumns;
  private static List<ColumnMetadata> queryStatColumns;
  private static List<ColumnMetadata> syncStatusColumns;
  private static List<ColumnMetadata> identityColumns;
  private static List<ColumnMetadata> indexColumns;
  private static List<ColumnMetadata> optionsColumns;
  private static List<ColumnMetadata> informationColumns;
  /**
   * Maps each sys_tablesviews column name, lowercased, to its position. getTablesViewsColumns
   * fills it, and getTableViewRows uses it both as the record's column index and to find the slot
   * of a custom view column. Example: the six fixed columns take 0 to 5, so the first custom
   * column maps to 6.
   */
  private static HashMap columnIndexMap;
  /**
   * Custom column lists read from driver options, each entry holding a display name and a source
   * property name. Each stays null until its load method runs; once loaded it is never null,
   * because getCustomizedColumns returns an empty list when its option is absent.
   */
  private static List<CustomColumn> customTableColumns;
  private static List<CustomColumn> customViewColumns;
  private static List<CustomColumn> customTables;
  private static List<CustomColumn> customViews;
  /**
   * Merged list for sys_tablesviews: the custom table columns, then the custom view columns whose
   * names no table column already has. It forms the tail of that table's layout.
   */
  private static List<CustomColumn> customTablesViews;
  private static List<CustomColumn> customCatalogs;
  /**
   * The row builders compare these modes numerically. getColumnRows treats any mode of
   * MODE_ALL_KEYS or higher as a request for keyed columns.
   */
  private final static int MODE_COLUMNS = 1;
  private final static int MODE_ALL_KEYS = 2;
  private final static int MODE_PRIMARY_KEY = 3;
  private final static int MODE_FOREIGN_KEY = 4;
  /**
   * Only MODE_EXPORTED_KEYS selects the exported branch in getForeignKeyRows; every other value,
   * MODE_IMPORTED_KEYS included, takes the imported branch.
   */
  private final static int MODE_IMPORTED_KEYS = 5;
  private final static int MODE_EXPORTED_KEYS = 6;
  private static String foreignKeyNameFormat = "FK_{0}_{1}_REF_{2}_{3}";
  /**
   * Value compared with SchemaName in the last query's WHERE, found ignoring case, or null when
   * the WHERE has none. executeMetadataQuery sets it, and the row builders read it to reapply a
   * pattern that has wildcards.
   */
  private String schemaFilter;
  private String tableFilter;
  private String columnFilter;
  /**
   * Set from the ProcedureName value only in the two procedure branches. Unlike the other three
   * filters, it is used as given and not passed through convertEscapes.
   */
  private String procedureFilter;
  /**
   * Passed to convertEscapes together with a backslash escape character when the schema, table and
   * column filters are turned into exact names.
   */
  private char[] likeEscapeChars = new char[] { '%', '_', '^', '[', ']', '\\' };
  /**
   * Null when the provider was built with null or with a connection of another type, as
   * getCustomizedColumns does when it needs an enclosing instance.
   */
  private DriverConnection connection;
  private ConnectionSettings connectionSettings;

  /**
   * The base class receives the connection exactly as given. This class keeps it, and reads its
   * settings, only when it is a DriverConnection.
   */
  public SysTableProvider(ConnectionBase connection) {
    super(connection, null);
    if (connection instanceof DriverConnection) {
      this.connection = (DriverConnection) connection;
      connectionSettings = this.connection.getConnectionSettings();
    }
  }

  /**
   * Only a DriverConnection replaces the held connection. connectionSettings is left as the
   * constructor set it.
   */
  @Override
  public void setConnection(ConnectionBase connection) {
    if (connection instanceof DriverConnection) {
      this.connection = (DriverConnection) connection;
    }
  }

  @Override
  public ResultSource createResultSource(QueryRequest request) throws Exception {
    return new QueryResultSource(request);
  }

  @Override
  public ResultSource createEmptyResultSource(QueryRequest request) throws Exception {
    return new StaticResultSource(ResultMode.None);
  }

  @Override
  public ConnectionBase getConnection() {
    return connection;
  }

  @Override
  public ProviderSettings getSettings() {
    return connection.getProviderSettings();
  }

  /**
   * Chooses the layout by table name alone, ignoring case; catalog and schema are not read.
   * sys_connection_props and sys_connection_properties share one layout. The first call for a
   * table also builds its static layout and loads the custom lists that the row builders read
   * later. executeMetadataQuery depends on this and calls this method before building rows. An
   * unknown name raises DataContextException with the table name in the message.
   */
  @Override
  public ColumnMetadata[] getColumns(String catalog, String schema, String table) throws Exception {
    ColumnSet columns;
    if (StringUtil.equalsIgnoreCase("sys_catalogs", table)) {
      columns = getCatalogColumns();
    } else if (StringUtil.equalsIgnoreCase("sys_schemas", table)) {
      columns = getSchemaColumns();
    } else if (StringUtil.equalsIgnoreCase("sys_tables", table)) {
      columns = getTableListColumns();
    } else if (StringUtil.equalsIgnoreCase("sys_views", table)) {
      columns = getViewListColumns();
    } else if (StringUtil.equalsIgnoreCase("sys_tablesviews", table)) {
      columns = getTablesViewsColumns();
    } else if (StringUtil.equalsIgnoreCase("sys_tablecolumns", table)) {
      columns = getTableColumnDefs();
    } else if (StringUtil.equalsIgnoreCase("sys_viewcolumns", table)) {
      columns = getViewColumnDefs();
    } else if (StringUtil.equalsIgnoreCase("sys_procedures", table)) {
      columns = getProcedureColumns();
    } else if (StringUtil.equalsIgnoreCase("sys_procedureparameters", table)) {
      columns = getProcedureParameterColumns();
    } else if (StringUtil.equalsIgnoreCase("sys_keycolumns", table)) {
      columns = getKeyColumns();
    } else if (StringUtil.equalsIgnoreCase("sys_foreignkeys", table)) {
      columns = getForeignKeyColumns();
    } else if (StringUtil.equalsIgnoreCase("sys_connection_props", table) || StringUtil.equalsIgnoreCase("sys_connection_properties", table)) {
      columns = getConnectionPropColumns();
    } else if (StringUtil.equalsIgnoreCase("sys_sqlinfo", table)) {
      columns = getSqlInfoColumns();
    } else if (StringUtil.equalsIgnoreCase("sys_querystats", table)) {
      columns = getQueryStatColumns();
    } else if (StringUtil.equalsIgnoreCase("sys_syncstatus", table)) {
      columns = getSyncStatusColumns();
    } else if (StringUtil.equalsIgnoreCase("sys_identity", table)) {
      columns = getIdentityColumns();
    } else if (StringUtil.equalsIgnoreCase("sys_indexes", table)) {
      columns = getIndexColumns();
    } else if (StringUtil.equalsIgnoreCase("sys_options", table)) {
      columns = getOptionsColumns();
    } else if (StringUtil.equalsIgnoreCase("sys_information", table)) {
      columns = getInformationColumns();
    } else {
      throw new DataContextException("", SqlFunctionException.formatMessage("The table [{0}] does not exist.",
          new Object[] { table }));
    }
    return columns.toArray();
  }

  /**
   * Runs a SELECT against one sys_ table and returns its rows as a RowListReader. The steps run in
   * this order. A batch with no SELECT is rejected. The layout is resolved and a
   * MetadataTableSource is attached. An empty reader is returned when only metadata was asked for.
   * Filter values are read from the WHERE clause, rows are built by the table's builder, and only
   * rows passing matchesWhere are kept. pageSize is read only for its metadata-only flag here.
   */
  @Override
  public ResultReader executeMetadataQuery(QueryRequest request, ParameterList nonNamedQueryParameters, int pageSize)
      throws Exception {
    BatchQuery batchQuery = request.getQuery();
    // A batch with no SELECT part is refused with status 400 before any metadata is read.
    if (batchQuery.getSelect() == null) {
      throw RequestErrors.create(400,
          SqlFunctionException.localize("Only SELECT queries can be executed on metadata tables."));
    }
    DataElement dataElementStatement = batchQuery.getSelect();
    QualifiedName table = dataElementStatement.getTable();
    Hashtable columnDefs = new Hashtable();
    // Layout resolution is skipped when the statement names no table, and columnDefs then stays
    // empty.
    if ((table != null) && (!StringUtil.isNullOrEmpty(table.getName()))) {
      ColumnMetadata[] metadata = getColumns(table.getCatalog(), table.getSchema(), table.getName());
      // The layout is registered under the lowercased table name from the statement, and this map
      // goes to both the analyzer and the new source.
      if (!StringUtil.isNullOrEmpty(dataElementStatement.getTableName())) {
        columnDefs.put(dataElementStatement.getTableName().toLowerCase(), new ColumnSet(metadata));
      }
      // The analyzer runs over the whole batch with the layout map, and the analyzer itself is
      // then handed to the MetadataTableSource that becomes the statement's source.
      QueryAnalyzer analyzer = new QueryAnalyzer(connection);
      analyzer.analyze(batchQuery, columnDefs);
      dataElementStatement.setSource(new MetadataTableSource(connection, analyzer, table.getCatalog(),
          table.getSchema(), table.getName(), columnDefs));
    }

    // With a metadata-only page size, no metadata is fetched at all and the reader wraps an empty
    // list, so the caller still gets the column shape.
    if (FetchFlags.isMetadataOnly(pageSize)) {
      return new RowListReader(new ArrayList(), dataElementStatement, connection, null);
    }
    String id = null;
    String filterValue = null;
    // IsPseudoColumn = true in the WHERE makes the column builders return pseudo columns only;
    // absent or false keeps the default screening described in getColumnRows.
    boolean useReducedList = StringUtil.parseBoolean(getParameterValue(dataElementStatement, "IsPseudoColumn",
        nonNamedQueryParameters), false);
    String catalog = getParameterValue(dataElementStatement, "CatalogName",
        nonNamedQueryParameters);
    // The three filters are looked up ignoring case and kept in fields because the row builders
    // reapply any wildcard pattern after the source has answered.
    schemaFilter = getValueByName(dataElementStatement, "SchemaName", nonNamedQueryParameters, true);
    tableFilter = getValueByName(dataElementStatement, "TableName", nonNamedQueryParameters, true);
    columnFilter = getValueByName(dataElementStatement, "ColumnName", nonNamedQueryParameters,
        true);
    // Scratch buffer that hasWildcards fills with the plain name. The schema, table, column and
    // procedure lookups below all reuse it, and each reads it right after its own hasWildcards
    // call.
    StringBuilder literal = new StringBuilder();
    String schema;
    if (schemaFilter == null) {
      schema = getParameterValue(dataElementStatement, "SchemaName", nonNamedQueryParameters);
    } else {
      // A filter without wildcards, after escapes are resolved, becomes an exact name for the
      // source; literal receives the unescaped text. A filter with wildcards sends null, so the
      // source returns everything and the rows are narrowed to the WHERE clause afterwards.
      schema = !StringUtil.hasWildcards(StringUtil.convertEscapes(schemaFilter, likeEscapeChars, '\\'), literal) ? literal
          .toString() : null;
    }

    String name;
    if (tableFilter == null) {
      name = getParameterValue(dataElementStatement, "TableName", nonNamedQueryParameters);
    } else {
      name = !StringUtil.hasWildcards(StringUtil.convertEscapes(tableFilter, likeEscapeChars, '\\'), literal) ? literal
          .toString() : null;
    }

    String colName;
    if (columnFilter == null) {
      colName = getParameterValue(dataElementStatement, "ColumnName", nonNamedQueryParameters);
    } else {
      colName = !StringUtil.hasWildcards(StringUtil.convertEscapes(columnFilter, likeEscapeChars, '\\'), literal) ? literal
          .toString() : null;
    }

    ValueContainer whereValue = dataElementStatement.getWhere() == null ? null : dataElementStatement.getWhere().getValue();

    List results = null;
    // Rows are built only when there is no WHERE, or when the WHERE's value is non-null and not
    // equal to false. A WHERE whose value is false or null leaves results null, which becomes an
    // empty list below.
    if ((dataElementStatement.getWhere() == null)
        || ((whereValue != null) && (!whereValue.equals(false)))) {
      if (StringUtil.equalsIgnoreCase("sys_catalogs", dataElementStatement.getTableName())) {
        // customCatalogs was loaded by getCatalogColumns when getColumns ran above. getCatalogRows
        // also accepts null and then adds no custom values.
        results = getCatalogRows(customCatalogs);
      } else if (StringUtil.equalsIgnoreCase("sys_schemas", dataElementStatement.getTableName())) {
        // Only the catalog value narrows the source here; schema names are checked afterwards by
        // matchesWhere.
        results = getCatalogAndSchemaRows(catalog);
      } else if (StringUtil.equalsIgnoreCase("sys_tables", dataElementStatement.getTableName())) {
        // Every value compared with TableType is collected, so more than one table type can be
        // requested at once. A null array is passed on when the WHERE does not mention TableType.
        String[] tableTypes = getParameterValues(dataElementStatement, "TableType", nonNamedQueryParameters);
        results = getTableRows(catalog, schema, name, tableTypes, customTables);
      } else if (StringUtil.equalsIgnoreCase("sys_views", dataElementStatement.getTableName())) {
        results = getViewRows(catalog, schema, name, customViews);
      } else if (StringUtil.equalsIgnoreCase("sys_tablesviews", dataElementStatement.getTableName())) {
        // getTableViewRows needs columnIndexMap, which getTablesViewsColumns built during the
        // getColumns call above.
        results = getTableViewRows(catalog, schema, name);
      } else if (StringUtil.equalsIgnoreCase("sys_tablecolumns", dataElementStatement.getTableName())) {
        // IsKey = true switches to MODE_PRIMARY_KEY, which reads keyed columns and keeps only the
        // key columns. Otherwise every column of the matching tables is listed. The custom list
        // passed here is the one appended to this table's layout.
        results = getColumnRows(catalog, schema, name,
            colName, StringUtil.parseBoolean(getParameterValue(dataElementStatement, "IsKey", nonNamedQueryParameters), false) ? MODE_PRIMARY_KEY : MODE_COLUMNS, useReducedList,
            customTableColumns);
      } else if (StringUtil.equalsIgnoreCase("sys_viewcolumns", dataElementStatement.getTableName())) {
        results = getColumnRows(catalog, schema, name,
            colName, StringUtil.parseBoolean(getParameterValue(dataElementStatement, "IsKey", nonNamedQueryParameters), false) ? MODE_PRIMARY_KEY : MODE_COLUMNS, useReducedList,
            customViewColumns);
      } else if (StringUtil.equalsIgnoreCase("sys_indexes", dataElementStatement.getTableName())) {
        results = getIndexRows(catalog, schema, name);
      } else if (StringUtil.equalsIgnoreCase("sys_procedures", dataElementStatement.getTableName())) {
        String procCat = getParameterValue(dataElementStatement, "CatalogName",
            nonNamedQueryParameters);
        String procSchema = getParameterValue(dataElementStatement, "SchemaName",
            nonNamedQueryParameters);
        String procName = getParameterValue(dataElementStatement, "ProcedureName",
            nonNamedQueryParameters);
        String procType = getParameterValue(dataElementStatement, "ProcedureType",
            nonNamedQueryParameters);

        // The ProcedureName value goes into procedureFilter unchanged. A name without wildcards is
        // sent to the source as an exact name; a wildcard pattern sends null and is applied later
        // by getProcedureRows.
        procedureFilter = procName;
        results = getProcedureRows(procCat, procSchema,
            !StringUtil.hasWildcards(procedureFilter, literal) ? literal.toString() : null, procType);
      } else if (StringUtil.equalsIgnoreCase("sys_procedureparameters", dataElementStatement.getTableName())) {
        String procCat = getParameterValue(dataElementStatement, "CatalogName",
            nonNamedQueryParameters);
        String procSchema = getParameterValue(dataElementStatement, "SchemaName",
            nonNamedQueryParameters);
        String procName = getParameterValue(dataElementStatement, "ProcedureName",
            nonNamedQueryParameters);
        // ColumnName is read here with the case-sensitive lookup and is applied as an extra filter
        // on parameter names, in addition to columnFilter.
        String paramColName = getParameterValue(dataElementStatement, "ColumnName",
            nonNamedQueryParameters);

        procedureFilter = procName;
        results = getProcedureParameterRows(procCat, procSchema,
            !StringUtil.hasWildcards(procedureFilter, literal) ? literal.toString() : null, paramColName);
      } else if (StringUtil.equalsIgnoreCase("sys_keycolumns", dataElementStatement
          .getTableName())) {
        // IsForeignKey takes precedence over IsKey. With neither set, MODE_ALL_KEYS returns
        // primary key rows followed by imported foreign key rows. No custom columns are passed for
        // this table.
        boolean isForeignKey = StringUtil.parseBoolean(getParameterValue(dataElementStatement,
            "IsForeignKey", nonNamedQueryParameters), false);
        int keyType = MODE_ALL_KEYS;
        if (isForeignKey) {
          keyType = MODE_FOREIGN_KEY;
        } else if (StringUtil.parseBoolean(getParameterValue(dataElementStatement, "IsKey", nonNamedQueryParameters), false)) {
          keyType = MODE_PRIMARY_KEY;
        }
        results = getKeyRows(catalog, schema, name, colName, keyType, useReducedList,
            null);
      } else if (StringUtil.equalsIgnoreCase("sys_foreignkeys", dataElementStatement
          .getTableName())) {
        // Only FOREIGNKEY_TYPE_EXPORT, ignoring case, selects exported keys; any other value, or
        // none, means imported keys.
        int foreignKeyType = MODE_IMPORTED_KEYS;
        if (StringUtil.equalsIgnoreCase("FOREIGNKEY_TYPE_EXPORT", getParameterValue(dataElementStatement, "ForeignKeyType", nonNamedQueryParameters))) {
          foreignKeyType = MODE_EXPORTED_KEYS;
        }
        results = getForeignKeyRows(catalog, schema, name, colName, foreignKeyType,
            useReducedList, null);
      } else if (StringUtil.equalsIgnoreCase("sys_connection_props", dataElementStatement
          .getTableName())
          || StringUtil.equalsIgnoreCase("sys_connection_properties", dataElementStatement
              .getTableName())) {
        // Starts from the declared property definitions and fills in the current value of each
        // declared property that the connection has set.
        PropertyDefinitions connProps = DriverInfo.getConnectionProperties();

        List columns = new ArrayList();
        // Set property names are normalized in the same way as the declared names below, so the
        // contains check compares like with like.
        for (String propertyName : connection.getPropertyNames()) columns.add(StringUtil.normalizeName(propertyName));
        for (int i = 0; i < connProps.size(); i++) {
          String name2 = connProps.getRow(i).get("PropertyName");
          name2 = StringUtil.normalizeName(name2);
          // RTK, OAuthClientId and OAuthClientSecret never get their current value copied in;
          // their rows keep the Value the definitions already hold.
          if ((!name2.equalsIgnoreCase("RTK"))
              && (!name2.equalsIgnoreCase("OAuthClientId")) && (!name2.equalsIgnoreCase("OAuthClientSecret"))) {
            if (columns.contains(name2)) {
              String value = connection.getProperty(name2);
              connProps.getRow(i).set("Value", value);
            }
          }
        }
        // Each set property whose lowercased name starts with _persist_ gets an extra session row,
        // unless the name contains rtk, oauthclientid or oauthclientsecret. The lowercased name is
        // also used to read its value.
        for (int i = 0; i < columns.size(); i++) {
          String name2 = ((String) columns.get(i)).toLowerCase();
          if ((name2.startsWith("_persist_")) && (name2.contains("rtk") == false) && (name2.contains("oauthclientid") == false) && (name2.contains("oauthclientsecret") == false)) {
            // There are eleven entries, in PropertyDefinitions' column order. The lowercased name
            // appears both first and last, and the value is the connection's current value.
            ArrayList propDefinition = new ArrayList();
            propDefinition.add(name2);
            propDefinition.add("This is a session property, used to save information about this connection.");
            propDefinition.add("String");
            propDefinition.add("");
            propDefinition.add("");
            propDefinition.add("Session");
            propDefinition.add("false");
            propDefinition.add(connection.getProperty(name2));
            propDefinition.add("True");
            propDefinition.add("True");
            propDefinition.add(name2);
            connProps.addRow((String[]) propDefinition
                .toArray(new String[propDefinition.size()]), PropertyDefinitions.DEFAULT_FLAGS);
          }
        }
        // Sorting after the session rows are appended orders all rows by name, ignoring case, so
        // the session rows, whose names start with _, come before the declared properties.
        connProps.sort();

        // The rows of the definitions object become the result and are then filtered by
        // matchesWhere like any other table's rows.
        results = connProps.getRows();
      } else if (StringUtil.equalsIgnoreCase("sys_sqlinfo", dataElementStatement
          .getTableName())) {
        // The whole WHERE is passed in so that getSqlInfoRows can apply a single NAME or VALUE
        // comparison before matchesWhere runs.
        results = getSqlInfoRows(dataElementStatement.getWhere(), connection, nonNamedQueryParameters);
      } else if (StringUtil.equalsIgnoreCase("sys_querystats", dataElementStatement
          .getTableName())) {
        // Id and ConnectionId are read with the case-sensitive lookup. Either may be null and is
        // passed on unchanged to the statistics registry.
        id = getParameterValue(dataElementStatement, "Id", nonNamedQueryParameters);
        filterValue = getParameterValue(dataElementStatement, "ConnectionId",
            nonNamedQueryParameters);
        results = getQueryStatRows(filterValue, id);
      } else if (StringUtil.equalsIgnoreCase("sys_syncstatus", dataElementStatement
          .getTableName())) {
        // The Query value is itself query text; getSyncStatusRows parses it and uses its filter to
        // select sync entries.
        filterValue = getParameterValue(dataElementStatement, "Query", nonNamedQueryParameters);
        results = getSyncStatusRows(filterValue);
      } else if (StringUtil.equalsIgnoreCase("sys_identity", dataElementStatement
          .getTableName())) {
        // sys_identity reports the connection's last batch; no WHERE value is passed down, so only
        // matchesWhere narrows it.
        results = getBatchStatusRows();
      } else if (StringUtil.equalsIgnoreCase("sys_options", dataElementStatement
          .getTableName())) {
        // The WHERE is passed whole so getOptionsRows can apply a single Name or Value comparison
        // first.
        results = getOptionsRows(dataElementStatement.getWhere(), nonNamedQueryParameters);
      } else if (StringUtil.equalsIgnoreCase("sys_information", dataElementStatement
          .getTableName())) {
        results = getInformationRows();
      }
    }

    if (results == null) {
      results = new ArrayList();
    }
    // Every builder's rows pass through matchesWhere with the full WHERE, so comparisons the
    // source ignored still narrow the result. Example: with WHERE TableName = 'Orders' AND
    // Description = 'x', both comparisons are checked on every row.
    List matchingRows = new ArrayList();
    for (Object row : results) {
      if (matchesWhere(dataElementStatement.getWhere(), (Row) row, dataElementStatement, nonNamedQueryParameters)) {
        matchingRows.add(row);
      }
    }
    results = matchingRows;

    return new RowListReader(results, dataElementStatement, connection, null);
  }

  /**
   * True when the row satisfies every comparison of the WHERE clause between a column, or its
   * select-list alias, and a value or parameter; other terms were decided by the WHERE gate. An =
   * compares \_ and \% as the plain characters. Exported keys are looked up by the referenced
   * table, so their catalog, schema and table names are compared with the referenced ones.
   */
  private boolean matchesWhere(Expression condition, Row row, DataElement queryData, ParameterList parameters)
      throws Exception {
    // A null condition or a non-binary term keeps every row.
    if (!(condition instanceof BinaryExpression)) {
      return true;
    }
    BinaryExpression term = (BinaryExpression) condition;
    // AND needs both sides to hold. Any other operator is handled below as a single comparison.
    if (term.getOperator().equals("AND")) {
      return matchesWhere(term.getLeft(), row, queryData, parameters)
          && matchesWhere(term.getRight(), row, queryData, parameters);
    }
    String column = term.getColumnName();
    // A term with no column on its left, or with something other than a value or parameter on its
    // right, is not checked and keeps the row.
    if ((column == null) || !(term.getRight() instanceof ValueNode)) {
      return true;
    }
    // A select-list alias is mapped back to its source column. For example, WHERE t = 'x' with
    // SELECT TableName AS t compares TableName. When several aliases match, the last one wins.
    for (ColumnAlias pseudoCol : queryData.getColumns()) {
      if (column.equalsIgnoreCase(pseudoCol.getAlias())) {
        column = pseudoCol.getName();
      }
    }
    // For an exported key row, a CatalogName, SchemaName or TableName comparison, in any letter
    // case, gets the Referenced prefix, so TableName becomes ReferencedTableName.
    if ("FOREIGNKEY_TYPE_EXPORT".equals(row.get("ForeignKeyType")) && column.matches("(?i)(Catalog|Schema|Table)Name")) {
      column = "Referenced" + column;
    }
    // A parameter is resolved against the list passed in, so it is compared by its bound value; an
    // unknown parameter raises a 400 error.
    String value = resolveParameterValue((ValueNode) term.getRight(), parameters);
    // For =, the LIKE escapes \_ and \% become plain _ and %, so 'My\_Table' matches My_Table.
    // Other operators see the value unchanged.
    if (term.getOperator().equals("=") && (value != null)) {
      value = value.replace("\\_", "_").replace("\\%", "%");
    }
    // Both sides are wrapped as string values and compared by BinaryExpression.evaluate. Any
    // result other than Boolean.TRUE, null included, drops the row.
    return Boolean.TRUE.equals(new BinaryExpression(new ValueNode(new ValueContainer(ValueType.STRING, row.get(column))),
        term.getOperator(), new ValueNode(new ValueContainer(ValueType.STRING, value))).evaluate(null, null));
  }

  /**
   * Each catalog becomes one row holding CatalogName plus one value per custom catalog column,
   * read from the catalog's properties by source name. A failure in the connection is wrapped as a
   * GetCatalogs DataContextException, and a null array gives no rows.
   */
  private List<Row> getCatalogRows(List<CustomColumn> customColumns) throws DataContextException {
    DatabaseInfo[] metadata = null;
    try {
      metadata = connection.getCatalogs();
    } catch (Exception e) {
      throw new DataContextException("GetCatalogs", StringUtil.exceptionMessage(e), e);
    }

    List rows = new ArrayList();
    if (metadata != null) {
      for (DatabaseInfo info : metadata) {
        Row row = RowFactory.create();
        row.set("CatalogName", info.getName());
        if (customColumns != null) {
          for (CustomColumn customColumn : customColumns) {
            row.set(customColumn.name, info
                .getProperty(customColumn.sourceName));
          }
        }
        rows.add(row);
      }
    }

    return rows;
  }

  /**
   * One row per SchemaInfo, holding its catalog and schema. Failures are wrapped as GetSchemas,
   * and a null array gives an empty list.
   */
  private List<Row> getCatalogAndSchemaRows(String catalog) throws DataContextException {
    SchemaInfo[] metadata = null;
    try {
      metadata = connection.getSchemas(catalog);
    } catch (Exception e) {
      throw new DataContextException("GetSchemas", StringUtil.exceptionMessage(e), e);
    }

    List rows = new ArrayList();
    if (metadata != null) {
      for (SchemaInfo info : metadata) {
        Row row = RowFactory.create();
        row.set("CatalogName", info.getCatalog());
        row.set("SchemaName", info.getSchema());
        rows.add(row);
      }
    }

    return rows;
  }

  /**
   * Asks the connection for tables, with system tables excluded, for the given exact names; a null
   * name means any. Schema and table patterns with wildcards are applied afterwards. Custom
   * columns are copied from each table's properties by source name. Failures from the lookup are
   * wrapped in a DataContextException with an empty reference.
   */
  private List<Row> getTableRows(String catalog, String schema, String table,
      String[] tableTypes, List<CustomColumn> customColumns) throws DataContextException {
    TableQueryOptions argsTableInfo = new TableQueryOptions();
    // Catalog expansion is read from the connection, while table sorting comes from the registry
    // default, both defaulting to true.
    argsTableInfo.expandCatalogSchemas = connection.getBoolean(DriverOption.ExpandCatalogSchemas, true);
    argsTableInfo.includeSystemTables = false;
    argsTableInfo.sortTables = DialectRegistry.DEFAULT.getBoolean(DriverOption.SortTables, true);
    TableInfoList tables;
    try {
      // Any value at all for CustomizedTableTypeExtension, not only true, selects the
      // type-extension lookup.
      if (DialectRegistry.DEFAULT.getValue(DriverOption.CustomizedTableTypeExtension, null) != null) {
        tables = connection.getTablesWithTypeExtension(catalog, schema, table,
            tableTypes, argsTableInfo);
      } else {
        tables = connection.getTables(catalog, schema, table,
            tableTypes, argsTableInfo);

      }
    } catch (Exception e) {
      throw new DataContextException("", StringUtil.exceptionMessage(e), e);
    }
    // Wildcard filters were sent to the source as null, so the wider list is narrowed here. An
    // exact filter was already sent as a name and is not reapplied.
    if ((StringUtil.hasWildcards(schemaFilter, null))
        && (schemaFilter != null)) {
      tables.filter(5, schemaFilter, "SchemaName");
    }
    if ((StringUtil.hasWildcards(tableFilter, null))
        && (tableFilter != null)) {
      tables.filter(5, tableFilter, "TableName");
    }

    List rows = new ArrayList();
    for (int x = 0; x < tables.size(); x++) {
      Row row = RowFactory.create();

      TableInfo tableDefinition = tables.get(x);
      row.set("CatalogName", tableDefinition.getCatalog());
      row.set("SchemaName", tableDefinition.getSchema());
      row.set("TableName", tableDefinition.getName());
      row.set("TableType", tableDefinition.getType());
      row.set("Description", tableDefinition.getDescription());
      if (customColumns != null) {
        for (CustomColumn customColumn : customColumns) {
          row.set(customColumn.name, tableDefinition
              .getProperty(customColumn.sourceName));
        }
      }

      rows.add(row);
    }
    return rows;
  }

  /**
   * Reports the outcome of the connection's last batch as sys_identity rows. Without a batch
   * context the list is empty. Each row carries the batch id, an operation name derived from the
   * batch query type, and for failed records an error message.
   */
  private List<Row> getBatchStatusRows() throws Exception {
    BatchContext context = connection.getBatchContext();
    List rows = new ArrayList();
    if (context != null) {
      // Name of the first key column of the batch table, or empty, in which case the in-memory
      // path reads a field named Id and the reader path leaves Id unset.
      String identity = getKeyColumnName(context.getTable(), connection);
      List results = context.getResults();
      String batchId = context.getBatchId();
      BatchQuery bdQuery = context.getQuery();
      // Query types other than the four handled below, and a missing bdQuery, report UNKNOWN.
      String batchOperation = "UNKNOWN";
      if (bdQuery != null) {
        if (bdQuery.getQueryType() == QueryType.INSERT) {
          batchOperation = "INSERTED";
        } else if (bdQuery.getQueryType() == QueryType.UPDATE) {
          batchOperation = "UPDATED";
        } else if (bdQuery.getQueryType() == QueryType.DELETE) {
          batchOperation = "DELETED";
        } else if (bdQuery.getQueryType() == QueryType.UPSERT) {
          batchOperation = "UPSERTED";
        }
      }
      // Results kept in the batch context take priority. Only when it holds none is the batch
      // manager's LastResultInfo result read.
      if (results != null) {
        for (Object result : results) {
          Row resultRow = (Row) result;
          Row row = RowFactory.create();
          row.set("Id", resultRow.get(StringUtil.isNullOrEmpty(identity) ? "Id" : identity));
          row.set("Batch", batchId);
          row.set("Operation", batchOperation);
          // A failed record gets a Message only when it has an error message. With status code 404
          // and message Not found it reads 404:Not found; with no code it reads FAILED. Successful
          // records have no Message.
          boolean success = StringUtil.parseBoolean(resultRow.get("Success"), false);
          if (!success) {
            String errorMessage = resultRow.get("ErrorMessage");
            String errorStatusCode = resultRow.get("ErrorStatusCode");
            if (!StringUtil.isNullOrEmpty(errorMessage)) {
              row.set("Message", StringUtil.isNullOrEmpty(errorStatusCode) ? "FAILED" : errorStatusCode + ":" + errorMessage);
            }
          }
          rows.add(row);
        }
      } else {
        BatchManager batchManager = connection.getBatchManager();
        ResultReader reader;
        ColumnSet successColumns;
        try {
          reader = batchManager.getResult("LastResultInfo");
          successColumns = new ColumnSet(reader.getColumns());
        } catch (Exception ex) {
          // Go with an empty results set
          return rows;
        }
        // The indexes start at -1. The Id column is looked up only when a key column name is
        // known, so without one the reader rows carry no Id.
        int successIndex = -1;
        int errorMessageIndex = -1;
        int errorCodeIndex = -1;
        int idIndex = -1;
        try {
          successIndex = successColumns.indexOf("Success", null);
          errorCodeIndex = successColumns.indexOf("ErrorStatusCode", null);
          errorMessageIndex = successColumns.indexOf("ErrorMessage", null);
          if (!StringUtil.isNullOrEmpty(identity)) {
            idIndex = successColumns.indexOf(identity, null);
          }
          while (reader.next()) {
            Row row = RowFactory.create();
            if (idIndex > -1) {
              row.set("Id", (String) reader.getValue(idIndex, Types.VARCHAR));
            }
            row.set("Batch", batchId);
            row.set("Operation", batchOperation);
            // Success is read as a Boolean and unboxed directly, so each LastResultInfo row is
            // expected to carry a Success value.
            boolean success = (Boolean) reader.getValue(successIndex, Types.BOOLEAN);
            if (!success) {
              String errorMessage = (String) reader.getValue(errorMessageIndex, Types.VARCHAR);
              String errorStatusCode = (String) reader.getValue(errorCodeIndex, Types.VARCHAR);
              if (!StringUtil.isNullOrEmpty(errorMessage)) {
                row.set("Message", StringUtil.isNullOrEmpty(errorStatusCode) ? "FAILED" : errorStatusCode + ":" + errorMessage);
              }
            }
            rows.add(row);
          }
        } finally {
          // The reader is closed whether or not reading succeeded. A failure while closing is
          // ignored, so it cannot replace an error raised while reading.
          try {
            reader.close();
          } catch (Exception e) {
          }
        }
      }
    }
    return rows;
  }

  /**
   * One row per IndexInfo from the connection. Exceptions from getIndexes are not wrapped here.
   * Booleans and numbers are stored as text: IsUnique holds true or false, and Type and
   * Ordinal_Position hold decimal strings.
   */
  private List<Row> getIndexRows(String catalog, String schema, String table) throws DataContextException {
    List rows = null;
    IndexInfoList indexes = connection.getIndexes(catalog, schema, table);
    if ((StringUtil.hasWildcards(schemaFilter, null))
        && (schemaFilter != null)) {
      indexes.filter(5, schemaFilter, "SchemaName");
    }
    if ((StringUtil.hasWildcards(tableFilter, null))
        && (tableFilter != null)) {
      indexes.filter(5, tableFilter, "TableName");
    }

    rows = new ArrayList();
    for (int x = 0; x < indexes.size(); x++) {
      IndexInfo indexInfo = indexes.get(x);
      Row row = RowFactory.create();
      row.set("CatalogName", indexInfo.getCatalog());
      row.set("SchemaName", indexInfo.getSchema());
      row.set("TableName", indexInfo.getTable());
      row.set("IndexName", indexInfo.getIndexName());
      row.set("ColumnName", indexInfo.getColumnName());
      row.set("IsUnique", indexInfo.isUnique() + "");
      row.set("IsPrimary", indexInfo.isPrimary() + "");
      row.set("Type", indexInfo.getType() + "");
      row.set("SortOrder", indexInfo.getSortOrder());
      row.set("Ordinal_Position", indexInfo.getOrdinalPosition() + "");
      rows.add(row);
    }

    return rows;
  }

  /**
   * Works like getTableRows but for views, with no options object and no catch around the lookup.
   * Each row adds IsUpdateable, derived with VIEW as the type.
   */
  private List<Row> getViewRows(String catalog, String schema, String table, List<CustomColumn> customColumns) throws DataContextException {
    TableInfoList views = connection.getViews(catalog, schema, table);
    if ((StringUtil.hasWildcards(schemaFilter, null))
        && (schemaFilter != null)) {
      views.filter(5, schemaFilter, "SchemaName");
    }
    if ((StringUtil.hasWildcards(tableFilter, null))
        && (tableFilter != null)) {
      views.filter(5, tableFilter, "TableName");
    }

    List rows = new ArrayList();
    for (int x = 0; x < views.size(); x++) {
      Row row = RowFactory.create();
      TableInfo viewDefinition = views.get(x);
      row.set("CatalogName", viewDefinition.getCatalog());
      row.set("SchemaName", viewDefinition.getSchema());
      row.set("TableName", viewDefinition.getName());
      row.set("TableType", viewDefinition.getType());
      row.set("Description", viewDefinition.getDescription());
      // Because VIEW is passed explicitly, the source's type is not consulted, so a view without
      // an IsUpdateable property reads false.
      row.set("IsUpdateable", isUpdatable(viewDefinition, "VIEW"));
      if (customColumns != null) {
        for (CustomColumn customColumn : customColumns) {
          row.set(customColumn.name, viewDefinition
              .getProperty(customColumn.sourceName));
        }
      }
      rows.add(row);
    }

    return rows;
  }

  /**
   * Rows are built positionally rather than by name. The value order must match the layout from
   * getTablesViewsColumns: six fixed columns, then the custom table columns, then the custom view
   * columns not named like a custom table column.
   */
  private List<Row> getTableViewRows(String catalog, String schema, String table) throws DataContextException {
    List rows = null;
    TableInfoList tablesViews = connection.getTablesAndViews(catalog, schema, table, false);
    if ((StringUtil.hasWildcards(schemaFilter, null))
        && (schemaFilter != null)) {
      tablesViews.filter(5, schemaFilter, "SchemaName");
    }
    if ((StringUtil.hasWildcards(tableFilter, null))
        && (tableFilter != null)) {
      tablesViews.filter(5, tableFilter, "TableName");
    }
    // Sorting here uses the connection's SortTables option, default true, whereas getTableRows
    // reads the registry default.
    if (connection.getBoolean(DriverOption.SortTables, true)) {
      tablesViews.sort();
    }

    rows = new ArrayList();
    for (int x = 0; x < tablesViews.size(); x++) {
      // Values go in positional order into a Vector sized for the full layout; Vector.add appends,
      // so each value's index equals the number of values already added.
      Vector row = new Vector(columnIndexMap.size());
      TableInfo tableViewDefinition = tablesViews.get(x);
      row.add(tableViewDefinition.getCatalog());
      row.add(tableViewDefinition.getSchema());
      row.add(tableViewDefinition.getName());
      row.add(tableViewDefinition.getType());
      row.add(tableViewDefinition.getDescription());
      row.add(isUpdatable(tableViewDefinition, null));

      // Only the type TABLE, ignoring case, counts as a table; any other type takes the view path.
      boolean isTable = StringUtil.equalsIgnoreCase("TABLE",
          tableViewDefinition.getType());
      if (customTables != null) {
        for (CustomColumn customColumn : customTables) {
          // Table rows fill the custom table columns from their own properties. Other rows put
          // null there so that later positions stay aligned.
          if (isTable) {
            row.add(tableViewDefinition.getProperty(customColumn.sourceName));
          } else {
            row.add(null);
          }
        }
      }
      if (customViews != null) {
        for (CustomColumn customColumn : customViews) {
          // A view column named like a custom table column shares that column's slot.
          int slot = ((Integer) columnIndexMap.get(customColumn.name.toLowerCase())).intValue();
          // Example: custom tables [Owner] and custom views [Owner, Size] give Owner slot 6 and
          // Size slot 7. A view row holds 7 values when it reaches Owner, so slot 6 is overwritten
          // with the view's own Owner. Slot 7 is not filled yet, so Size's value is appended. A
          // table row keeps its Owner at slot 6 and appends null for Size.
          if (slot < row.size()) {
            if (!isTable) {
              row.set(slot, tableViewDefinition.getProperty(customColumn.sourceName));
            }
          } else if (isTable) {
            row.add(null);
          } else {
            row.add(tableViewDefinition.getProperty(customColumn.sourceName));
          }
        }
      }
      // The values become a record over columnIndexMap, so fields are found by name through the
      // same map that fixed their positions.
      rows.add(new RecordRow(new Record("", new RecordValues(
          false, columnIndexMap, row, null)), true));
    }
    return rows;
  }

  /**
   * Builds rows for sys_tablecolumns and sys_viewcolumns. A failing lookup is logged and leaves an
   * empty set, so the query returns no rows rather than failing. Wildcard filters are then
   * applied, pseudo columns are screened, and each surviving column becomes a row. A non-null
   * column name keeps only that column, ignoring case.
   */
  private List<Row> getColumnRows(String catalog, String schema, String table,
      String column, int mode, boolean usePseudoFilters,
      List<CustomColumn> customColumns) throws DataContextException {
    ColumnSet argsColumnInfo = new ColumnSet();
    // MODE_ALL_KEYS and above read keyed columns. If that lookup fails, argsColumnInfo stays an
    // empty plain set, so the loop never reaches the KeyedColumnSet cast.
    if (mode >= MODE_ALL_KEYS) {
      try {
        argsColumnInfo = connection.getKeyedColumns(catalog, schema, table);
      } catch (Exception e) {
        connection.log(ExceptionMessages.getMessage(e), 1);
      }
    } else {
      ColumnQueryOptions options = new ColumnQueryOptions();
      options.includeKeys = true;
      options.useCache = false;
      options.includeDescriptions = true;
      // ShowAPICallColumn is read as a connection property with default false, and it only adds
      // the API call column to the definitions.
      if (connection.getBooleanProperty("ShowAPICallColumn", false)) {
        options.includeApiCallColumn = true;
      }
      try {
        ColumnMetadata[] metaColumns = connection.getColumnDefinitions(catalog, schema,
            table, options);
        // convert metaColumns to a ColumnSet
        argsColumnInfo = new ColumnSet(metaColumns);
      } catch (Exception e) {
        connection.log(ExceptionMessages.getMessage(e), 1);
      }
    }
    // Only patterns with wildcards are applied here, by schema, table and column name. Exact names
    // were already passed to the lookup.
    if ((StringUtil.hasWildcards(schemaFilter, null))
        && (schemaFilter != null)) {
      argsColumnInfo.filter(5, schemaFilter, "SchemaName");
    }
    if ((StringUtil.hasWildcards(tableFilter, null))
        && (tableFilter != null)) {
      argsColumnInfo.filter(5, tableFilter, "TableName");
    }
    if ((StringUtil.hasWildcards(columnFilter, null))
        && (columnFilter != null)) {
      argsColumnInfo.filter(5, columnFilter, "ColumnName");
    }
    // PseudoColumns entries are parsed against this table name. Below, they let a listed pseudo
    // column through when pseudo columns were not requested.
    List pseudoColumns = DataTypeUtil.parsePseudoColumns(connection.getProperty("PseudoColumns"), table);
    List rows = new ArrayList();
    for (int x = 0; x < argsColumnInfo.size(); x++) {
      Row row = RowFactory.create();
      ColumnMetadata argsColumnDefinition = argsColumnInfo
          .get(x);
      boolean isPseudoColumns = StringUtil.parseBoolean(argsColumnDefinition
          .getProperty("IsPseudoColumn"), false);
      // Pseudo columns are listed only on request, unless named in PseudoColumns
      if (usePseudoFilters ? !isPseudoColumns
          : isPseudoColumns && !DataTypeUtil.containsColumn(pseudoColumns, argsColumnDefinition.getName())) {
        continue; // column mismatch
      }
      // In MODE_PRIMARY_KEY the set is a KeyedColumnSet from getKeyedColumns, and only key columns
      // pass. The short-circuit means the cast is reached in that mode alone.
      if ((mode != MODE_PRIMARY_KEY) || (((KeyedColumnSet) argsColumnInfo).isKeyColumn(x))) {
        if ((column == null) || (StringUtil.equalsIgnoreCase(column, argsColumnInfo.getColumnName(x)))) {
          row.set("CatalogName", argsColumnDefinition.getCatalog());
          row.set("SchemaName", argsColumnDefinition.getSchema());
          row.set("TableName", argsColumnDefinition.getTable());
          row.set("ColumnName", argsColumnDefinition.getName());
          row.set("DataType", argsColumnDefinition.getTypeCode() + "");
          row
              .set("DataTypeName", TypeNames.getTypeName(argsColumnDefinition, connection.getConnectionSettings()));
          // Size, scale and precision are written only when not negative, so a value of -1 leaves
          // the field unset instead of showing -1.
          if (argsColumnDefinition.getSize() > -1) {
            row.set("Length", argsColumnDefinition.getSize() + "");
          }
          if (argsColumnDefinition.getScale() > -1) {
            row.set("NumericScale", argsColumnDefinition.getScale() + "");
          }
          row.set("IsNullable", argsColumnDefinition.isNullable() + "");
          row.set("Description", argsColumnDefinition.getDescription());
          row.set("Ordinal", argsColumnDefinition.getOrdinal() + "");
          row.set("IsAutoIncrement", argsColumnDefinition.isAutoIncrement() + "");
          row.set("IsGeneratedColumn", argsColumnDefinition
              .isGenerated() + "");
          row.set("IsOwnedByDb", argsColumnDefinition.isOwnedByDb() + "");
          row.set("IsReadOnly", argsColumnDefinition.isReadOnly() + "");
          row.set("IsKey", argsColumnDefinition.isKey() + "");
          // PrimaryKeyName is copied from the column's properties for key columns only.
          if (argsColumnDefinition.isKey()) {
            row.set("PrimaryKeyName", argsColumnDefinition
                .getProperty("PrimaryKeyName"));
          }
          // IsArray comes from a property and is normalized to the text true or false, defaulting
          // to false.
          row.set("IsArray", StringUtil.parseBoolean(argsColumnDefinition
              .getProperty("IsArray"), false) ? "true" : "false");
          row.set("IsPseudoColumn", isPseudoColumns ? "true" : "false");
          if (argsColumnDefinition.getPrecision() > -1) {
            row.set("NumericPrecision", argsColumnDefinition.getPrecision()
                + "");
          }
          if (customColumns != null) {
            for (CustomColumn customColumn : customColumns) {
              row.set(customColumn.name, argsColumnDefinition
                  .getProperty(customColumn.sourceName));
            }
          }
          // In MODE_PRIMARY_KEY, IsKey is forced to true after the custom columns are written, so
          // it overrides both the column's own flag and any custom column of that name.
          // IsForeignKey is set to false.
          row.set("IsHidden", argsColumnDefinition.isHidden() + "");
          if (mode == MODE_PRIMARY_KEY) {
            row.set("IsKey", "true");
            row.set("IsForeignKey", "false");
          }
          rows.add(row);
        }
      }
    }
    return rows;
  }

  /**
   * Combines key sources by mode. MODE_FOREIGN_KEY gives imported foreign keys and
   * MODE_PRIMARY_KEY gives primary key columns. Any other mode gives primary key rows followed by
   * imported foreign key rows in one list.
   */
  private List<Row> getKeyRows(String catalog, String schema, String table,
      String column, int keyType, boolean usePseudoFilters,
      List<CustomColumn> customColumns) throws Exception {
    List rows;
    if (keyType == MODE_FOREIGN_KEY) {
      rows = getForeignKeyRows(catalog, schema, table, column,
          MODE_IMPORTED_KEYS, usePseudoFilters, customColumns);
    } else if (keyType == MODE_PRIMARY_KEY) {
      rows = getPrimaryKeyRows(catalog, schema, table);
    } else {
      // buildKeyRows returns a new ArrayList, which addAll then extends in place.
      rows = getPrimaryKeyRows(catalog, schema, table);
      rows.addAll(getForeignKeyRows(catalog, schema, table, column, MODE_IMPORTED_KEYS,
          usePseudoFilters, customColumns));
    }
    return rows;
  }

  /**
   * Keeps only the columns flagged as key from the keyed set. Errors from getKeyedColumns
   * propagate here, unlike in getColumnRows, where they are logged.
   */
  private List<Row> getPrimaryKeyRows(String catalog, String schema, String table) throws DataContextException {
    ColumnSet columns = connection.getKeyedColumns(catalog, schema, table);
    ColumnSet primaryKeys = new ColumnSet();
    ColumnMetadata[] currentColumns = columns.toArray();
    for (ColumnMetadata column : currentColumns) {
      if (column.isKey()) {
        primaryKeys.add(column);
      }
    }
    return buildKeyRows(primaryKeys.toArray());
  }

  /**
   * The exported and imported branches pass different selector values to getForeignKeys and tag
   * the rows FOREIGNKEY_TYPE_EXPORT or FOREIGNKEY_TYPE_IMPORT. A failed lookup is logged and
   * leaves the empty array, giving no rows. The column, pseudo-filter and custom column arguments
   * are not read.
   */
  private List<Row> getForeignKeyRows(String catalog, String schema, String table,
      String column, int keyType, boolean usePseudoFilters,
      List<CustomColumn> customColumns)
      throws DataContextException {
    ForeignKeyInfo[] foreignKeys = {};
    if (keyType == MODE_EXPORTED_KEYS) {
      try {
        foreignKeys = connection.getForeignKeys(catalog, schema, table, 2);
      } catch (Exception e) {
        connection.log(ExceptionMessages.getMessage(e), 1);
      }
      return buildForeignKeyRows(foreignKeys,
          "FOREIGNKEY_TYPE_EXPORT");
    }
    try {
      foreignKeys = connection.getForeignKeys(catalog, schema, table, 1);
    } catch (Exception e) {
      connection.log(ExceptionMessages.getMessage(e), 1);
    }
    return buildForeignKeyRows(foreignKeys,
        "FOREIGNKEY_TYPE_IMPORT");
  }

  /**
   * Fetches procedures for the given names, where a null procedure name means any. It then narrows
   * them by the wildcard schema and procedure patterns, and by procedure type.
   */
  private List<Row> getProcedureRows(String catalogParam, String schemaParam,
      String procedureParam,
      String procType) throws DataContextException {
    ProcedureInfoList procedures = connection.getProcedures(catalogParam, schemaParam,
        procedureParam, false);
    if ((StringUtil.hasWildcards(schemaFilter, null))
        && (schemaFilter != null)) {
      procedures.filter(5, schemaFilter, "SchemaName");
    }
    if ((StringUtil.hasWildcards(procedureFilter, null))
        && (procedureFilter != null)) {
      procedures.filter(5, procedureFilter,
          "ProcedureName");
    }
    // Unlike the name patterns, a ProcedureType value is applied whenever it is non-empty, whether
    // or not it has wildcards.
    if (!StringUtil.isNullOrEmpty(procType)) {
      procedures.filter(5, procType, "ProcedureType");
    }
    List procList = new ArrayList();
    for (int x = 0; x < procedures.size(); x++) {
      Row informationRow = RowFactory.create();
      ProcedureInfo procInfo = procedures.get(x);
      informationRow.set("CatalogName", procInfo.getCatalog());
      informationRow.set("SchemaName", procInfo.getSchema());
      informationRow.set("ProcedureName", procInfo.getName());
      informationRow.set("Description", procInfo.getDescription());
      informationRow.set("ProcedureType", procInfo.getType());
      procList.add(informationRow);
    }
    return procList;
  }

  /**
   * Applies the same narrowing as getProcedureRows, then the parameter name filters. Numeric and
   * boolean fields are stored as decimal or true/false text.
   */
  private List<Row> getProcedureParameterRows(String catalogParam, String schemaParam,
      String procedureParam,
      String colName) throws DataContextException {
    ProcedureColumnList parameters = connection.getProcedureParameters(catalogParam,
        schemaParam, procedureParam);
    if ((StringUtil.hasWildcards(schemaFilter, null))
        && (schemaFilter != null)) {
      parameters.filter(5, schemaFilter, "SchemaName");
    }
    if ((StringUtil.hasWildcards(procedureFilter, null))
        && (procedureFilter != null)) {
      parameters.filter(5, procedureFilter,
          "ProcedureName");
    }
    if ((StringUtil.hasWildcards(columnFilter, null))
        && (columnFilter != null)) {
      parameters.filter(5, columnFilter, "ColumnName");
    }
    // colName is applied on top of columnFilter. Both come from ColumnName, one looked up ignoring
    // case and one case-sensitively, so a plain name can narrow the list twice.
    if (!StringUtil.isNullOrEmpty(colName)) {
      parameters.filter(5, colName, "ColumnName");
    }
    List paramList = new ArrayList();
    for (int x = 0; x < parameters.size(); x++) {
      Row informationRow = RowFactory.create();
      ProcedureColumnInfo paramInfo = parameters.get(x);
      informationRow.set("CatalogName", paramInfo
          .getCatalog());
      informationRow.set("SchemaName", paramInfo
          .getSchema());
      informationRow.set("ProcedureName", paramInfo
          .getProcedureName());
      informationRow.set("ColumnName", paramInfo.getColumnName());
      informationRow
          .set("Direction", paramInfo.getDirection() + "");
      informationRow
          .set("DataType", paramInfo.getDataType() + "");
      informationRow.set("DataTypeName", paramInfo
          .getDataTypeName());
      informationRow.set("NumericPrecision", paramInfo
          .getPrecision()
          + "");
      informationRow.set("Length", paramInfo.getLength() + "");
      informationRow.set("NumbericScale", paramInfo
          .getScale()
          + "");
      informationRow.set("IsNullable", paramInfo
          .isNullable()
          + "");
      informationRow.set("IsRequired", paramInfo
          .isRequired()
          + "");
      informationRow.set("IsArray", StringUtil.parseBoolean(paramInfo
          .getProperty("IsArray"), false) ? "true" : "false");
      informationRow.set("Description", paramInfo
          .getDescription());
      informationRow
          .set("Ordinal", paramInfo.getOrdinal() + "");
      paramList.add(informationRow);
    }
    return paramList;
  }

  /**
   * One row per QueryStat the registry returns for the given connection id and id; either may be
   * null.
   */
  private List<Row> getQueryStatRows(String connectionId, String id)
      throws DataContextException {
    List rowList = new ArrayList();
    QueryStat[] stats = QueryStatsRegistry.getStats(connectionId, id);
    for (QueryStat stat : stats) {
      rowList.add(toQueryStatRow(stat));
    }
    return rowList;
  }

  /**
   * Reads sync entries from the connection's sync store through a SyncStatusReader, optionally
   * narrowed by the filter of a parsed query. An empty or null Query value means no filter. Times
   * are written with the pattern yyyy-MM-dd'T'HH:mm:ssZ and left unset when absent. Info and
   * Status are set only when non-null.
   */
  private List<Row> getSyncStatusRows(String query) throws Exception {
    List rowList = new ArrayList();
    FilterExpression filter = null;

    if (!StringUtil.isNullOrEmpty(query)) {
      // Only the filter of the parsed statement is used; the rest of the parsed query is not read.
      filter = BatchQuery.parse(query).getFilter();
    }

    SyncStatusReader statusEnumerator = SyncStatusReader.open(
        connection, connection.getSyncStore());
    statusEnumerator.setFilter(filter);
    while (statusEnumerator.next()) {
      Row row = RowFactory.create();
      row.set("ReplicateId", statusEnumerator
          .getReplicateId());
      row.set("Query", statusEnumerator.getQuery());
      row.set("Source", statusEnumerator.getSource());
      row.set("Destination", statusEnumerator.getDestination());
      row.set("Other", statusEnumerator.getOther());
      if (statusEnumerator.getLastModTime() != null) {
        row.set("LastModTime", statusEnumerator.getLastModTime()
            .format("yyyy-MM-dd'T'HH:mm:ssZ"));
      }
      if (statusEnumerator.getLastRunTime() != null) {
        row.set("LastRunTime", statusEnumerator.getLastRunTime()
            .format("yyyy-MM-dd'T'HH:mm:ssZ"));
      }
      row.set("AffectedRows", statusEnumerator.getAffectedRows() + "");
      if (statusEnumerator.getInfo() != null) {
        row.set("Info", statusEnumerator.getInfo());
      }
      if (statusEnumerator.getStatus() != null) {
        row.set("Status", statusEnumerator.getStatus());
      }
      rowList.add(row);
    }

    return rowList;
  }

  /**
   * StartTime uses a space-separated pattern without a zone offset, unlike the sync status times.
   * A null start time stays null, and booleans and counts are stored as text.
   */
  private static Row toQueryStatRow(QueryStat stat) throws DataContextException {
    Row row = RowFactory.create();
    row.set("Id", stat.id);
    row.set("ConnectionId", stat.connectionId);
    row.set("Sql", stat.sql);
    row.set("IsRunning", stat.running ? "true" : "false");
    row
        .set("StartTime", stat.startTime == null ? null : stat.startTime
            .format("yyyy-MM-dd HH:mm:ss"));
    row.set("AffectedRows", stat.affectedRows + "");
    return row;
  }

  /**
   * Builds the sys_catalogs layout once: CatalogName, then one string column per custom catalog
   * column. Loading the custom list here is what makes customCatalogs available to getCatalogRows.
   */
  private ColumnSet getCatalogColumns() throws DataContextException {
    synchronized (lock) {
      if (catalogColumns == null) {
        catalogColumns = new ArrayList();
        // x counts from 0 and is passed to createColumn for each column in insertion order; the
        // other layout getters follow the same pattern.
        int x = 0;

        catalogColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_catalogs", "CatalogName", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));

        loadCustomCatalogs();
        if (customCatalogs != null) {
          for (CustomColumn customColumn : customCatalogs) {
            catalogColumns.add(DataTypeUtil.createColumn("CData",
                "MySQL", "sys_catalogs", customColumn.name, "255",
                x++, "string", false, true, null, "", "", "",
                false, null, false));
          }
        }
      }
    }
    return new ColumnSet(catalogColumns
        .toArray(new ColumnMetadata[catalogColumns
            .size()]));
  }

  /**
   * Two fixed string columns, CatalogName and SchemaName, with no custom additions.
   */
  private ColumnSet getSchemaColumns() throws DataContextException {
    synchronized (lock) {
      if (schemaColumns == null) {
        schemaColumns = new ArrayList();
        int x = 0;

        schemaColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_schemas", "CatalogName", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        schemaColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_schemas", "SchemaName", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
      }
    }
    return new ColumnSet(schemaColumns
        .toArray(new ColumnMetadata[schemaColumns
            .size()]));
  }

  /**
   * Builds the sys_tablesviews layout: six fixed columns, then the merged custom list, then
   * columnIndexMap. With custom columns Owner and Size, the map holds catalogname at 0 through
   * isupdateable at 5, then owner at 6 and size at 7.
   */
  private ColumnSet getTablesViewsColumns() throws DataContextException {
    synchronized (lock) {
      if (tablesViewsColumns == null) {
        tablesViewsColumns = new ArrayList();
        int x = 0;

        tablesViewsColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_tablesviews", "CatalogName", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        tablesViewsColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_tablesviews", "SchemaName", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        tablesViewsColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_tablesviews", "TableName", "512", x++, "string",
            false, true, null, "", "", "", false, null, false));
        tablesViewsColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_tablesviews", "TableType", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        tablesViewsColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_tablesviews", "Description", "512", x++, "string",
            false, true, null, "", "", "", false, null, false));
        tablesViewsColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_tablesviews", "IsUpdateable", "3", x++, "boolean",
            false, true, null, "", "", "", false, null, false));

        customTablesViews = getCustomizedTableViewColumns();
        if (customTablesViews != null) {
          for (CustomColumn customColumn : customTablesViews) {
            tablesViewsColumns.add(DataTypeUtil.createColumn("CData",
                "MySQL", "sys_tablesviews", customColumn.name,
                "255", x++, "string", false, true, null, "",
                "", "", false, null, false));
          }
        }

        // x equals the column count at this point, so the map covers every column just added,
        // keyed by lowercased name.
        columnIndexMap = new HashMap();
        for (int i = 0; i < x; i++) {
          columnIndexMap.put(tablesViewsColumns
              .get(i).getName().toLowerCase(), new Integer(i));
        }
      }
    }
    return new ColumnSet(tablesViewsColumns
        .toArray(new ColumnMetadata[tablesViewsColumns
            .size()]));
  }

  /**
   * Builds the sys_tables layout: five fixed columns without IsUpdateable, then the custom table
   * columns. Loading customTables here also supplies getTableRows.
   */
  private ColumnSet getTableListColumns() throws DataContextException {
    synchronized (lock) {
      if (tableListColumns == null) {
        tableListColumns = new ArrayList();
        int x = 0;

        tableListColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_tables", "CatalogName", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        tableListColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_tables", "SchemaName", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        tableListColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_tables", "TableName", "512", x++, "string",
            false, true, null, "", "", "", false, null, false));
        tableListColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_tables", "TableType", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        tableListColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_tables", "Description", "512", x++, "string",
            false, true, "true", "", "", "", false, null, false));

        loadCustomTables();
        if (customTables != null) {
          for (CustomColumn customColumn : customTables) {
            tableListColumns.add(DataTypeUtil.createColumn("CData",
                "MySQL", "sys_tables", customColumn.name,
                "255", x++, "string", false, true, null, "",
                "", "", false, null, false));
          }
        }
      }
    }
    return new ColumnSet(tableListColumns
        .toArray(new ColumnMetadata[tableListColumns
            .size()]));
  }

  /**
   * Six fixed columns, IsUpdateable included, then the custom view columns. Loading customViews
   * here also supplies getViewRows.
   */
  private ColumnSet getViewListColumns() throws DataContextException {
    synchronized (lock) {
      if (viewListColumns == null) {
        viewListColumns = new ArrayList();
        int x = 0;

        viewListColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_views", "CatalogName", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        viewListColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_views", "SchemaName", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        viewListColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_views", "TableName", "512", x++, "string",
            false, true, null, "", "", "", false, null, false));
        viewListColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_views", "TableType", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        viewListColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_views", "Description", "512", x++, "string",
            false, true, null, "", "", "", false, null, false));
        viewListColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_views", "IsUpdateable", "3", x++, "boolean",
            false, true, null, "", "", "", false, null, false));

        loadCustomViews();
        if (customViews != null) {
          for (CustomColumn customColumn : customViews) {
            viewListColumns.add(DataTypeUtil.createColumn("CData",
                "MySQL", "sys_views", customColumn.name,
                "255", x++, "string", false, true, null, "",
                "", "", false, null, false));
          }
        }
      }
    }
    return new ColumnSet(viewListColumns
        .toArray(new ColumnMetadata[viewListColumns
            .size()]));
  }

  /**
   * Ten string columns whose names match the keys getInformationRows passes to
   * DriverInfo.getProductInfo.
   */
  private ColumnSet getInformationColumns() throws DataContextException {
    synchronized (lock) {
      if (informationColumns == null) {
        informationColumns = new ArrayList();
        int x = 0;
        informationColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_information", "Product", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        informationColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_information", "Version", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        informationColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_information", "Datasource", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        informationColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_information", "NodeId", "512", x++, "string",
            false, true, null, "", "", "", false, null, false));
        informationColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_information", "HelpURL", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        informationColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_information", "License", "512", x++, "string",
            false, true, null, "", "", "", false, null, false));
        informationColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_information", "Location", "4096", x++, "string",
            false, true, null, "", "", "", false, null, false));
        informationColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_information", "Environment", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        informationColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_information", "DataSyncVersion", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        informationColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_information", "DataSyncCategory", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
      }
    }
    return new ColumnSet(informationColumns
        .toArray(new ColumnMetadata[informationColumns
            .size()]));
  }

  /**
   * The custom table columns are loaded first because addColumnDefs appends them to this layout,
   * and getColumnRows later copies values for the same list.
   */
  private ColumnSet getTableColumnDefs() throws DataContextException {
    synchronized (lock) {
      if (tableColumnDefs == null) {
        tableColumnDefs = new ArrayList();
        loadCustomTableColumns();
        addColumnDefs(tableColumnDefs, "CData", "MySQL",
            "sys_tablecolumns",
            customTableColumns);
      }
    }
    return new ColumnSet(
        tableColumnDefs
            .toArray(new ColumnMetadata[tableColumnDefs
                .size()]));
  }

  /**
   * Mirrors getTableColumnDefs for views, using the custom view column list.
   */
  private ColumnSet getViewColumnDefs() throws DataContextException {
    synchronized (lock) {
      if (viewColumnDefs == null) {
        viewColumnDefs = new ArrayList();
        loadCustomViewColumns();
        addColumnDefs(viewColumnDefs, "CData", "MySQL",
            "sys_viewcolumns",
            customViewColumns);
      }
    }
    return new ColumnSet(viewColumnDefs
        .toArray(new ColumnMetadata[viewColumnDefs
            .size()]));
  }

  /**
   * Appends the layout shared by sys_tablecolumns and sys_viewcolumns to the given list. There are
   * nineteen fixed columns from CatalogName to IsPseudoColumn, followed by one string column per
   * custom column. The list is expected to be empty on entry, since positions start at 0.
   */
  private static void addColumnDefs(List<ColumnMetadata> columns,
      String schemaName, String providerName,
      String tableName, List<CustomColumn> customColumns)
      throws DataContextException {
    int x = 0;

    columns.add(DataTypeUtil.createColumn(schemaName, providerName, tableName,
        "CatalogName", "255", x++, "string", false, true, null, "", "",
        "", false, null, false));
    columns.add(DataTypeUtil.createColumn(schemaName, providerName, tableName,
        "SchemaName", "255", x++, "string", false, true, null, "", "", "",
        false, null, false));
    columns.add(DataTypeUtil.createColumn(schemaName, providerName, tableName,
        "TableName", "512", x++, "string", false, true, null, "", "", "",
        false, null, false));
    columns.add(DataTypeUtil.createColumn(schemaName, providerName, tableName,
        "ColumnName", "512", x++, "string", false, true, null, "", "", "",
        false, null, false));
    columns.add(DataTypeUtil.createColumn(schemaName, providerName, tableName,
        "DataType", "12", x++, "int", false, true, null, "", "", "", false,
        null, false));
    columns.add(DataTypeUtil.createColumn(schemaName, providerName, tableName,
        "DataTypeName", "32", x++, "string", false, true, null, "", "", "",
        false, null, false));
    columns.add(DataTypeUtil.createColumn(schemaName, providerName, tableName,
        "Length", "12", x++, "int", false, true, null, "", "", "", false,
        null, false));
    columns.add(DataTypeUtil.createColumn(schemaName, providerName, tableName,
        "NumericScale", "5", x++, "int", false, true, null, "", "", "",
        false, null, false));
    columns.add(DataTypeUtil.createColumn(schemaName, providerName, tableName,
        "IsNullable", "3", x++, "boolean", false, true, null, "", "", "",
        false, null, false));
    columns.add(DataTypeUtil.createColumn(schemaName, providerName, tableName,
        "Description", "1024", x++, "string", false, true, null, "", "", "",
        false, null, false));
    columns.add(DataTypeUtil.createColumn(schemaName, providerName, tableName,
        "Ordinal", "12", x++, "int", false, true, null, "", "", "", false,
        null, false));
    columns.add(DataTypeUtil.createColumn(schemaName, providerName, tableName,
        "IsAutoIncrement", "255", x++, "string", false, true, null, "", "",
        "", false, null, false));
    columns.add(DataTypeUtil.createColumn(schemaName, providerName, tableName,
        "IsGeneratedColumn", "255", x++, "string", false, true, null, "", "",
        "", false, null, false));
    columns.add(DataTypeUtil.createColumn(schemaName, providerName, tableName,
        "IsReadOnly", "3", x++, "boolean", false, true, null, "", "", "",
        false, null, false));
    columns.add(DataTypeUtil.createColumn(schemaName, providerName, tableName,
        "IsKey", "3", x++, "boolean", false, true, null, "", "", "", false,
        null, false));
    columns.add(DataTypeUtil.createColumn(schemaName, providerName, tableName,
        "NumericPrecision", "12", x++, "int", false, true, null, "", "", "",
        false, null, false));
    columns.add(DataTypeUtil.createColumn(schemaName, providerName, tableName,
        "IsHidden", "3", x++, "boolean", false, true, null, "", "", "",
        false, null, false));
    columns.add(DataTypeUtil.createColumn(schemaName, providerName, tableName,
        "IsArray", "3", x++, "boolean", false, true, null, "", "", "",
        false, null, false));
    Hashtable addProps = new Hashtable();
    addProps.put("IsPseudoColumn", "true");
    // The IsPseudoColumn column itself carries the pseudo column property.
    columns.add(DataTypeUtil.createColumnWithProperties(schemaName, providerName, tableName,
        "IsPseudoColumn", "3", x++, "boolean", false, true, null, "", "", "",
        false, null, false, false,
        null,
        addProps));
    // Custom columns follow the nineteen fixed ones, so their positions start at 19.
    if (customColumns != null) {
      for (CustomColumn customColumn : customColumns) {
        columns.add(DataTypeUtil.createColumn(schemaName, providerName,
            tableName, customColumn.name, "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
      }
    }
  }

  /**
   * Four string columns holding the fields that getBatchStatusRows sets.
   */
  private ColumnSet getIdentityColumns() throws DataContextException {
    synchronized (lock) {
      if (identityColumns == null) {
        identityColumns = new ArrayList();
        int x = 0;

        identityColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_identity", "Id", "255", x++, "string", false, true, null, "",
            "", "", false, null, false));
        identityColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_identity", "Batch", "255", x++, "string", false, true, null,
            "", "", "", false, null, false));
        identityColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_identity", "Operation", "255", x++, "string", false, true,
            null, "", "", "", false, null, false));
        identityColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_identity", "Message", "255", x++, "string", false, true,
            null, "", "", "", false, null, false));
      }
    }
    return new ColumnSet(identityColumns
        .toArray(new ColumnMetadata[identityColumns
            .size()]));
  }

  /**
   * Ten columns, in the same order as the fields getIndexRows sets.
   */
  private ColumnSet getIndexColumns() throws DataContextException {
    synchronized (lock) {
      if (indexColumns == null) {
        indexColumns = new ArrayList();
        int x = 0;

        indexColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_indexes", "CatalogName", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        indexColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_indexes", "SchemaName", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        indexColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_indexes", "TableName", "512", x++, "string",
            false, true, null, "", "", "", false, null, false));
        indexColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_indexes", "IndexName", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        indexColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_indexes", "ColumnName", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        indexColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_indexes", "IsUnique", "3", x++, "boolean",
            false, true, null, "", "", "", false, null, false));
        indexColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_indexes", "IsPrimary", "3", x++, "boolean",
            false, true, null, "", "", "", false, null, false));
        indexColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_indexes", "Type", "12", x++, "short", false, true,
            null, "", "", "", false, null, false));
        indexColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_indexes", "SortOrder", "255", x++, "string", false, true,
            null, "", "", "", false, null, false));
        indexColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_indexes", "Ordinal_Position", "12", x++, "short", false, true,
            null, "", "", "", false, null, false));
      }
    }
    return new ColumnSet(indexColumns
        .toArray(new ColumnMetadata[indexColumns
            .size()]));
  }

  /**
   * Five string columns for the fields getProcedureRows sets.
   */
  private ColumnSet getProcedureColumns() throws DataContextException {
    synchronized (lock) {
      if (procedureColumns == null) {
        procedureColumns = new ArrayList();
        int x = 0;

        procedureColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_procedures", "CatalogName", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        procedureColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_procedures", "SchemaName", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        procedureColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_procedures", "ProcedureName", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        procedureColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_procedures", "Description", "512", x++, "string",
            false, true, null, "", "", "", false, null, false));
        procedureColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_procedures", "ProcedureType", "512", x++, "string",
            false, true, null, "", "", "", false, null, false));
      }
    }
    return new ColumnSet(
        procedureColumns
            .toArray(new ColumnMetadata[procedureColumns
                .size()]));
  }

  /**
   * Fifteen columns for the parameter fields set by getProcedureParameterRows, in the same order.
   */
  private ColumnSet getProcedureParameterColumns()
      throws DataContextException {
    synchronized (lock) {
      if (procedureParameterColumns == null) {
        procedureParameterColumns = new ArrayList();
        int x = 0;

        procedureParameterColumns.add(DataTypeUtil.createColumn("CData",
            "MySQL", "sys_procedureparameters", "CatalogName", "255",
            x++, "string", false, true, null, "", "", "", false, null,
            false));
        procedureParameterColumns.add(DataTypeUtil.createColumn("CData",
            "MySQL", "sys_procedureparameters", "SchemaName", "255",
            x++, "string", false, true, null, "", "", "", false, null,
            false));
        procedureParameterColumns.add(DataTypeUtil.createColumn("CData",
            "MySQL", "sys_procedureparameters", "ProcedureName", "512",
            x++, "string", false, true, null, "", "", "", false, null,
            false));
        procedureParameterColumns.add(DataTypeUtil.createColumn("CData",
            "MySQL", "sys_procedureparameters", "ColumnName", "512",
            x++, "string", false, true, null, "", "", "", false, null,
            false));
        procedureParameterColumns.add(DataTypeUtil.createColumn("CData",
            "MySQL", "sys_procedureparameters", "Direction", "12", x++,
            "int", false, true, null, "", "", "", false, null, false));
        procedureParameterColumns.add(DataTypeUtil.createColumn("CData",
            "MySQL", "sys_procedureparameters", "DataType", "12", x++,
            "int", false, true, null, "", "", "", false, null, false));
        procedureParameterColumns.add(DataTypeUtil.createColumn("CData",
            "MySQL", "sys_procedureparameters", "DataTypeName", "32",
            x++, "string", false, true, null, "", "", "", false, null,
            false));
        procedureParameterColumns.add(DataTypeUtil.createColumn("CData",
            "MySQL", "sys_procedureparameters", "NumericPrecision",
            "12", x++, "int", false, true, null, "", "", "", false, null,
            false));
        procedureParameterColumns.add(DataTypeUtil.createColumn("CData",
            "MySQL", "sys_procedureparameters", "Length", "12", x++,
            "int", false, true, null, "", "", "", false, null, false));
        procedureParameterColumns.add(DataTypeUtil.createColumn("CData",
            "MySQL", "sys_procedureparameters", "NumbericScale", "5",
            x++, "int", false, true, null, "", "", "", false, null,
            false));
        procedureParameterColumns.add(DataTypeUtil.createColumn("CData",
            "MySQL", "sys_procedureparameters", "IsNullable", "3",
            x++, "boolean", false, true, null, "", "", "", false, null,
            false));
        procedureParameterColumns.add(DataTypeUtil.createColumn("CData",
            "MySQL", "sys_procedureparameters", "IsRequired", "3",
            x++, "boolean", false, true, null, "", "", "", false, null,
            false));
        procedureParameterColumns.add(DataTypeUtil.createColumn("CData",
            "MySQL", "sys_procedureparameters", "IsArray", "3", x++,
            "boolean", false, true, null, "", "", "", false, null,
            false));
        procedureParameterColumns.add(DataTypeUtil.createColumn("CData",
            "MySQL", "sys_procedureparameters", "Description", "512",
            x++, "string", false, true, null, "", "", "", false, null,
            false));
        procedureParameterColumns.add(DataTypeUtil.createColumn("CData",
            "MySQL", "sys_procedureparameters", "Ordinal", "12", x++,
            "int", false, true, null, "", "", "", false, null, false));
      }
    }
    return new ColumnSet(
        procedureParameterColumns
            .toArray(new ColumnMetadata[procedureParameterColumns
                .size()]));
  }

  /**
   * Twelve columns: the key's own table and column, the key flags and names, and the four
   * Referenced columns that foreign key rows fill. Primary key rows from buildKeyRows leave the
   * Referenced columns unset.
   */
  private ColumnSet getKeyColumns() throws DataContextException {
    synchronized (lock) {
      if (keyColumnDefs == null) {
        keyColumnDefs = new ArrayList();
        int x = 0;

        keyColumnDefs.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_keycolumns", "CatalogName", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        keyColumnDefs.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_keycolumns", "SchemaName", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        keyColumnDefs.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_keycolumns", "TableName", "512", x++, "string",
            false, true, null, "", "", "", false, null, false));
        keyColumnDefs.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_keycolumns", "ColumnName", "512", x++, "string",
            false, true, null, "", "", "", false, null, false));
        keyColumnDefs.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_keycolumns", "IsKey", "3", x++, "boolean",
            false, true, null, "", "", "", false, null, false));
        keyColumnDefs.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_keycolumns", "IsForeignKey", "3", x++, "boolean",
            false, true, null, "", "", "", false, null, false));
        keyColumnDefs.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_keycolumns", "PrimaryKeyName", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        keyColumnDefs.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_keycolumns", "ForeignKeyName", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        keyColumnDefs.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_keycolumns", "ReferencedCatalogName", "512", x++,
            "string", false, true, null, "", "", "", false, null, false));
        keyColumnDefs.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_keycolumns", "ReferencedSchemaName", "512", x++,
            "string", false, true, null, "", "", "", false, null, false));
        keyColumnDefs.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_keycolumns", "ReferencedTableName", "512", x++,
            "string", false, true, null, "", "", "", false, null, false));
        keyColumnDefs.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_keycolumns", "ReferencedColumnName", "512", x++,
            "string", false, true, null, "", "", "", false, null, false));
      }
    }
    return new ColumnSet(
        keyColumnDefs
            .toArray(new ColumnMetadata[keyColumnDefs
                .size()]));
  }

  /**
   * The same twelve columns as the key column layout, built as a separate list.
   */
  private ColumnSet getForeignKeyColumns() throws DataContextException {
    synchronized (lock) {
      if (foreignKeyColumns == null) {
        foreignKeyColumns = new ArrayList();
        int x = 0;

        foreignKeyColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_keycolumns", "CatalogName", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        foreignKeyColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_keycolumns", "SchemaName", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        foreignKeyColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_keycolumns", "TableName", "512", x++, "string",
            false, true, null, "", "", "", false, null, false));
        foreignKeyColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_keycolumns", "ColumnName", "512", x++, "string",
            false, true, null, "", "", "", false, null, false));
        foreignKeyColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_keycolumns", "IsKey", "3", x++, "boolean",
            false, true, null, "", "", "", false, null, false));
        foreignKeyColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_keycolumns", "IsForeignKey", "3", x++, "boolean",
            false, true, null, "", "", "", false, null, false));
        foreignKeyColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_keycolumns", "PrimaryKeyName", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        foreignKeyColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_keycolumns", "ForeignKeyName", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        foreignKeyColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_keycolumns", "ReferencedCatalogName", "512", x++,
            "string", false, true, null, "", "", "", false, null, false));
        foreignKeyColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_keycolumns", "ReferencedSchemaName", "512", x++,
            "string", false, true, null, "", "", "", false, null, false));
        foreignKeyColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_keycolumns", "ReferencedTableName", "512", x++,
            "string", false, true, null, "", "", "", false, null, false));
        foreignKeyColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_keycolumns", "ReferencedColumnName", "512", x++,
            "string", false, true, null, "", "", "", false, null, false));
      }
    }
    return new ColumnSet(
        foreignKeyColumns
            .toArray(new ColumnMetadata[foreignKeyColumns
                .size()]));
  }

  /**
   * Ten columns describing each connection property and its current Value.
   */
  private ColumnSet getConnectionPropColumns() throws DataContextException {
    synchronized (lock) {
      if (connectionPropColumns == null) {
        connectionPropColumns = new ArrayList();
        int x = 0;

        connectionPropColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_connection_props", "Name", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        connectionPropColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_connection_props", "ShortDescription", "2000", x++,
            "string", false, true, null, "", "", "", false, null, false));
        connectionPropColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_connection_props", "Type", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        connectionPropColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_connection_props", "Values", "2000", x++, "string",
            false, true, null, "", "", "", false, null, false));
        connectionPropColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_connection_props", "Default", "2000", x++, "string",
            false, true, null, "", "", "", false, null, false));
        connectionPropColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_connection_props", "Category", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        connectionPropColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_connection_props", "Required", "3", x++, "boolean",
            false, true, null, "", "", "", false, null, false));
        connectionPropColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_connection_props", "Value", "255", x++, "string",
            false, true, null, "", "", "", false, null, false));
        connectionPropColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_connection_props", "IsSessionProperty", "255", x++,
            "string", false, true, null, "", "", "", false, null, false));
        connectionPropColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_connection_props", "IsSensitive", "255", x++,
            "string", false, true, null, "", "", "", false, null, false));
      }
    }
    return new ColumnSet(
        connectionPropColumns
            .toArray(new ColumnMetadata[connectionPropColumns
                .size()]));
  }

  /**
   * Upper-case NAME and VALUE, the field names that createUpperNameValueRow writes.
   */
  private ColumnSet getSqlInfoColumns() throws DataContextException {
    synchronized (lock) {
      if (sqlInfoColumns == null) {
        sqlInfoColumns = new ArrayList();
        int x = 0;

        sqlInfoColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_sqlinfo", "NAME", "255", x++, "string", false, true, null,
            "", "", "", false, null, false));
        sqlInfoColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_sqlinfo", "VALUE", "2000", x++, "string", false, true, null,
            "", "", "", false, null, false));
      }
    }
    return new ColumnSet(sqlInfoColumns
        .toArray(new ColumnMetadata[sqlInfoColumns
            .size()]));
  }

  /**
   * Five columns for the query statistics rows built by toQueryStatRow.
   */
  private ColumnSet getQueryStatColumns() throws DataContextException {
    synchronized (lock) {
      if (queryStatColumns == null) {
        queryStatColumns = new ArrayList();
        int x = 0;

        queryStatColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_querystats", "Id", "255", x++, "string", true, true, null,
            "", "", "", false, null, false));
        queryStatColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_querystats", "Sql", "255", x++, "string", false, true, null,
            "", "", "", false, null, false));
        queryStatColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_querystats", "StartTime", "255", x++, "timestamp",
            false, true, null, "", "", "", false, null, false));
        queryStatColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_querystats", "IsRunning", "3", x++, "boolean",
            false, false, null, "", "", "", false, null, false));
        queryStatColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_querystats", "AffectedRows", "255", x++, "long",
            false, false, null, "", "", "", false, null, false));
      }
    }
    return new ColumnSet(
        queryStatColumns
            .toArray(new ColumnMetadata[queryStatColumns
                .size()]));
  }

  /**
   * Ten columns for the sync entry fields set by getSyncStatusRows.
   */
  private ColumnSet getSyncStatusColumns() throws DataContextException {
    synchronized (lock) {
      if (syncStatusColumns == null) {
        syncStatusColumns = new ArrayList();
        int x = 0;

        syncStatusColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_syncstatus", "ReplicateId", "255", x++, "string", false,
            true, null, "", "", "", false, null, false));
        syncStatusColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_syncstatus", "Source", "4000", x++, "string", false, true,
            null, "", "", "", false, null, false));
        syncStatusColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_syncstatus", "Destination", "4000", x++, "string", false,
            true, null, "", "", "", false, null, false));
        syncStatusColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_syncstatus", "Query", "4000", x++, "string", false, true,
            null, "", "", "", false, null, false));
        syncStatusColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_syncstatus", "LastModTime", "255", x++, "timestamp", false,
            true, null, "", "", "", false, null, false));
        syncStatusColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_syncstatus", "LastRunTime", "255", x++, "timestamp", false,
            true, null, "", "", "", false, null, false));
        syncStatusColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_syncstatus", "Status", "255", x++, "string", false, false,
            null, "", "", "", false, null, false));
        syncStatusColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_syncstatus", "Info", "255", x++, "string", false, false,
            null, "", "", "", false, null, false));
        syncStatusColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_syncstatus", "AffectedRows", "255", x++, "long", false,
            false, null, "", "", "", false, null, false));
        syncStatusColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_syncstatus", "Other", "4000", x++, "string", true, true,
            null, "", "", "", false, null, false));
      }
    }
    return new ColumnSet(
        syncStatusColumns
            .toArray(new ColumnMetadata[syncStatusColumns
                .size()]));
  }

  /**
   * Mixed-case Name and Value, matching the fields createLowerNameValueRow writes.
   */
  private ColumnSet getOptionsColumns() throws DataContextException {
    synchronized (lock) {
      if (optionsColumns == null) {
        optionsColumns = new ArrayList();
        int x = 0;

        optionsColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_options", "Name", "255", x++, "string", false, true, null,
            "", "", "", false, null, false));
        optionsColumns.add(DataTypeUtil.createColumn("CData", "MySQL",
            "sys_options", "Value", "2000", x++, "string", false, true, null,
            "", "", "", false, null, false));
      }
    }
    return new ColumnSet(optionsColumns
        .toArray(new ColumnMetadata[optionsColumns
            .size()]));
  }

  /**
   * Returns the name of the first column flagged as key, in the order getTableColumns returns
   * them. It returns an empty string when the table is null, has no key column, or the lookup
   * throws.
   */
  public static String getKeyColumnName(QualifiedName table,
      ConnectionBase connection) {
    String result = "";
    try {
      if (table != null) {
        ColumnMetadata[] columns = connection.getTableColumns(
            table.getCatalog(), table.getSchema(),
            table.getName());
        for (ColumnMetadata column : columns) {
          if (column.isKey()) {
            result = column.getName();
            break;
          }
        }
      }
    } catch (Exception e) {
    }
    return result;
  }

  /**
   * Turns a multi-value driver option into custom columns. Each entry is read as a token, an
   * equals sign and a token, with nothing after. For example, Owner = OwnerId gives a column named
   * Owner filled from the source property OwnerId. Entries with an empty side are skipped. Any
   * parse failure becomes a DataContextException, and a missing option gives an empty list.
   */
  private static List<CustomColumn> getCustomizedColumns(DriverOption optionName)
      throws DataContextException {
    String[] customColumns = DialectRegistry.DEFAULT
        .getValues(optionName);
    if (customColumns == null) {
      return new ArrayList();
    }
    List columns = new ArrayList();
    for (String customColumn : customColumns) {
      SqlTokenizer parser = new SqlTokenizer(customColumn);

      try {
        String columnName = parser.read().text;
        parser.expect("=");
        String columnVal = parser.read().text;
        // A token after the source name, as in Owner = OwnerId extra, is rejected with an
        // invalid-value message.
        if (!parser.isEnd()) {
          throw new DataContextException("ParseReference",
              SqlFunctionException
                  .localize("CustomizedSysTableOrViewColumns value is invalid."));
        }

        if ((!StringUtil.isNullOrEmpty(columnName)) &&
            (!StringUtil.isNullOrEmpty(columnVal))) {
          // CustomColumn is an inner class and needs an enclosing instance; one is made with a
          // null connection just to hold it.
          columns.add(new SysTableProvider(
              null).
              new CustomColumn(columnName, columnVal));
        }
      } catch (Exception e) {
        throw new DataContextException("",
            StringUtil.exceptionMessage(e), e);
      }
    }
    return columns;
  }

  /**
   * One row per foreign key, with IsKey false and IsForeignKey true. ForeignKeyType is not a
   * layout column, but matchesWhere reads it to redirect name comparisons for exported keys.
   */
  private List<Row> buildForeignKeyRows(ForeignKeyInfo[] foreignKeys,
      String foreignKeyType)
      throws DataContextException {
    List rows = new ArrayList();
    for (ForeignKeyInfo foreignKey : foreignKeys) {
      Row row = RowFactory.create();
      row.set("CatalogName", foreignKey.getCatalog());
      row.set("SchemaName", foreignKey.getSchema());
      row.set("TableName", foreignKey.getTable());
      row.set("ColumnName", foreignKey.getColumn());
      row.set("IsKey", "false");
      row.set("IsForeignKey", "true");
      row.set("PrimaryKeyName", foreignKey.getPrimaryKeyName());
      row.set("ForeignKeyName", foreignKey.getForeignKeyName());
      // A null referenced catalog or schema is replaced by the connection's default, so the
      // Referenced name fields are filled whenever the connection has a default.
      String val = foreignKey.getReferencedCatalog();
      row.set("ReferencedCatalogName", val != null ? val : connection
          .getDefaultCatalog());
      val = foreignKey.getReferencedSchema();
      row.set("ReferencedSchemaName", val != null ? val : connection.getDefaultSchema());
      row.set("ReferencedTableName", foreignKey.getReferencedTable());
      row.set("ReferencedColumnName", foreignKey.getReferencedColumn());
      row.set("ForeignKeyType", foreignKeyType);
      rows.add(row);
    }
    return rows;
  }

  /**
   * Rows for primary key columns with IsKey true and IsForeignKey false. PrimaryKeyName is set
   * only when the column's property is non-empty.
   */
  private static List<Row> buildKeyRows(
      ColumnMetadata[] columns) throws DataContextException {
    List keyRows = new ArrayList();
    for (ColumnMetadata column : columns) {
      Row row = RowFactory.create();
      row.set("CatalogName", column.getCatalog());
      row.set("SchemaName", column.getSchema());
      row.set("TableName", column.getTable());
      row.set("ColumnName", column.getName());
      row.set("IsKey", "true");
      row.set("IsForeignKey", "false");
      String primaryKeyName = column.getProperty("PrimaryKeyName");
      if (!StringUtil.isNullOrEmpty(primaryKeyName)) {
        row.set("PrimaryKeyName", primaryKeyName);
      }
      keyRows.add(row);
    }
    return keyRows;
  }

  /**
   * Keeps rows whose named field is non-null and matches the filter. LIKE turns the filter into a
   * pattern. = compares ignoring case, so the filter count keeps the COUNT row. With any other
   * operator no row matches.
   */
  private static List<Row> filterRows(String name, String filterType,
      String filter,
      List<Row> rows) throws DataContextException {
    List newList = new ArrayList();
    for (Row row : rows) {
      String value = row.get(name);
      if (value != null) {
        boolean matchedFilter = false;
        // The operator word LIKE is matched ignoring case, while = must be exactly that symbol.
        if (filterType.equalsIgnoreCase("LIKE")) {
          matchedFilter = PatternMatcher.matches(value, StringUtil
              .toLikePattern(filter));
        } else if (filterType.equals("=")) {
          matchedFilter = value.equalsIgnoreCase(filter);
        }
        if (matchedFilter) {
          newList.add(row);
        }
      }
    }
    return newList;
  }

  /**
   * Builds the full capability list, then applies a single top-level comparison between a column
   * and a value through filterRows. A WHERE joined with AND has no column on its left, so nothing
   * is filtered here and matchesWhere narrows the rows later.
   */
  private List<Row> getSqlInfoRows(Expression expression,
      DriverConnection connection, ParameterList parameters)
      throws DataContextException {

    List rows = getDatabaseInfoRows(connection);
    if (expression instanceof BinaryExpression) {
      BinaryExpression bExp = (BinaryExpression) expression;
      if (((bExp
          .getLeft() instanceof ColumnReference)) &&
          (bExp.getOperator() != null) && (bExp.getRight() instanceof ValueNode)) {
        try {
          rows = filterRows(bExp.getColumnName(), bExp
              .getOperator(), resolveParameterValue((ValueNode) bExp.getRight(), parameters), rows);
        } catch (Exception e) {
          throw new DataContextException("", ExceptionMessages.getMessage(e),
              e);
        }
      }
    }
    return rows;
  }

  /**
   * Looks up one row of getDatabaseInfoRows by its name field and returns the value field of the
   * first match, or null when none matches.
   */
  private String getSettingValue(DriverConnection connection,
      String setting)
      throws DataContextException {
    List rows = filterRows("Name", "=", setting, getDatabaseInfoRows(connection));
    if (rows.size() > 0) {
      return ((Row) rows.get(0)).get("Value");
    }
    return null;
  }

  /**
   * Applies the same single-comparison filtering as getSqlInfoRows, over the option rows.
   */
  private static List<Row> getOptionsRows(Expression expression, ParameterList parameters)
      throws DataContextException {
    List rows = getOptionValueRows();
    if (expression instanceof BinaryExpression) {
      BinaryExpression bExp = (BinaryExpression) expression;
      if (((bExp
          .getLeft() instanceof ColumnReference)) &&
          (bExp.getOperator() != null) && (bExp.getRight() instanceof ValueNode)) {
        try {
          rows = filterRows(bExp.getColumnName(), bExp
              .getOperator(), resolveParameterValue((ValueNode) bExp.getRight(), parameters), rows);
        } catch (Exception e) {
          throw new DataContextException("", ExceptionMessages.getMessage(e),
              e);
        }
      }
    }
    return rows;
  }

  /**
   * A single row whose values all come from DriverInfo.getProductInfo under each column's own
   * name.
   */
  private List<Row> getInformationRows() throws DataContextException {
    List rows = new ArrayList();
    Row row = RowFactory.create();
    row.set("Product", DriverInfo.getProductInfo("Product"));
    row.set("Version", DriverInfo.getProductInfo("Version"));
    row.set("Datasource", DriverInfo.getProductInfo("Datasource"));
    row.set("NodeId", DriverInfo.getProductInfo("NodeId"));
    row.set("HelpURL", DriverInfo.getProductInfo("HelpURL"));
    row.set("License", DriverInfo.getProductInfo("License"));
    row.set("Location", DriverInfo.getProductInfo("Location"));
    row.set("Environment", DriverInfo.getProductInfo("Environment"));
    row.set("DataSyncVersion", DriverInfo.getProductInfo("DataSyncVersion"));
    row.set("DataSyncCategory", DriverInfo.getProductInfo("DataSyncCategory"));
    rows.add(row);
    return rows;
  }

  /**
   * Assembles sys_sqlinfo as NAME and VALUE rows, in a fixed order, from the connection's
   * capability flags and options. Most flags become YES or NO, while some rows list the supported
   * features. Only the enhanced SQL check reads targetConnection; every other row reads the held
   * connection.
   */
  private List<Row> getDatabaseInfoRows(DriverConnection targetConnection) throws DataContextException {
    List rows = new ArrayList();
    String value = "";
    // Without aggs support the value stays empty rather than NO.
    if (supports("aggs")) {
      value = "AVG, COUNT, MAX, MIN, SUM, DISTINCT";
    }
    rows.add(createUpperNameValueRow("AGGREGATE_FUNCTIONS", value));
    value = supports("count") ? "YES" : "NO";
    rows.add(createUpperNameValueRow("COUNT", value));
    value = connection.getString(DriverOption.IdentifierOpenQuote, "[");
    rows.add(createUpperNameValueRow("IDENTIFIER_QUOTE_OPEN_CHAR", value));
    value = connection.getString(DriverOption.IdentifierCloseQuote, "]");
    rows.add(createUpperNameValueRow("IDENTIFIER_QUOTE_CLOSE_CHAR", value));

    StringBuilder rvalue = new StringBuilder();
    // Operators are joined with a comma and a space, so operators a and b give 'a, b'; with none
    // the value is empty.
    if (getSupportedOperators() != null) {
      for (String supportedOp : getSupportedOperators()) {
        if (rvalue.length() > 0) {
          rvalue.append(", ");
        }
        rvalue.append(supportedOp);
      }
    }
    rows.add(createUpperNameValueRow("SUPPORTED_OPERATORS", rvalue
        .toString()));
    // Without groupby support the value is NO. With groupby and groupbycollate but not
    // groupbynorelation, it reads EQUALS_SELECT, SQL_GB_COLLATE.
    String gbValue = "NO";
    if (supports("groupby")) {
      value = "";
      if (supports("groupbynorelation")) {
        gbValue = "NO_RELATION";
      } else {
        gbValue = "EQUALS_SELECT";
      }
      if (supports("groupbycollate")) {
        gbValue += ", SQL_GB_COLLATE";
      }
    }
    rows.add(createUpperNameValueRow("GROUP_BY", gbValue));

    // joins takes precedence over joinsfull when both are supported. With neither, both
    // OJ_CAPABILITIES and OUTER_JOINS read NO.
    value = "";
    if (supports("joins")) {
      value = "LEFT, RIGHT, FULL, INNER";
    } else if (supports("joinsfull")) {
      value = "NESTED, LEFT, RIGHT, INNER, NOT_ORDERED, ALL_COMPARISON_OPS";
    }
    rows.add(createUpperNameValueRow("OJ_CAPABILITIES", (!supports("joins")) &&
        (!supports("joinsfull")) ? "NO" : value));
    rows.add(createUpperNameValueRow("OUTER_JOINS", (!supports("joins")) &&
        (!supports("joinsfull")) ? "NO" : "YES"));

    value = "";
    // Same rule for subqueries: subqueries takes precedence over subqueriesfull, and with neither
    // the row reads NO.
    if (supports("subqueries")) {
      value = "COMPARISON, EXISTS, IN";
    } else if (supports("subqueriesfull")) {
      value = "COMPARISON, EXISTS, IN, CORRELATED_SUBQUERIES, QUANTIFIED";
    }
    rows.add(
        createUpperNameValueRow("SUBQUERIES", (!supports("subqueries")) &&
            (!supports("subqueriesfull")) ? "NO" : value));

    // Function lists come from connection options and are upper-cased by the normalize helpers,
    // which fall back to a built-in list when the option is empty.
    value = connection
        .getOptionString(DriverOption.StringFunctions);
    rows.add(createUpperNameValueRow("STRING_FUNCTIONS",
        normalizeStringFunctions(value)));

    value = connection
        .getOptionString(DriverOption.NumericFunctions);
    rows.add(createUpperNameValueRow("NUMERIC_FUNCTIONS",
        normalizeNumericFunctions(value)));

    value = connection
        .getOptionString(DriverOption.TimeDateFunctions);
    rows.add(createUpperNameValueRow("TIMEDATE_FUNCTIONS",
        normalizeTimeDateFunctions(value)));

    rows.add(createUpperNameValueRow("REPLICATION_SKIP_TABLES", connection
        .getString(DriverOption.ReplicationSkipTables, null)));

    rows.add(createUpperNameValueRow("REPLICATION_TIMECHECK_COLUMNS", connection
        .getString(DriverOption.ReplicationTimeCheckColumns, null)));

    rows.add(createUpperNameValueRow("IDENTIFIER_PATTERN", connection
        .getString(DriverOption.IdentifierPattern, null)));

    rows.add(createUpperNameValueRow("SUPPORT_TRANSACTION", connection
        .getBoolean(DriverOption.SupportTransaction, false) ? "YES" : "NO"));

    // DIALECT is listed only when the raw option is set and is not a DialectDefinition; it is then
    // cast to String.
    Object dialect = connection.getRawOption(DriverOption.Dialect);
    if ((dialect != null) && (!(dialect instanceof DialectDefinition))) {
      rows.add(createUpperNameValueRow("DIALECT", (String) dialect));
    }

    rows.add(createUpperNameValueRow("KEY_PROPERTIES", connection.getString(DriverOption.KeyProperties, null)));

    rows.add(createUpperNameValueRow("SUPPORTS_MULTIPLE_SCHEMAS", connection.getBoolean(DriverOption.SupportsMultipleSchemas, false) ? "YES" : "NO"));
    rows.add(createUpperNameValueRow("SUPPORTS_MULTIPLE_CATALOGS", connection.getBoolean(DriverOption.SupportsMultipleCatalogs, false) ? "YES" : "NO"));
    // These two rows repeat the sys_information values under upper-case names.
    rows.add(createUpperNameValueRow("DataSyncVersion".toUpperCase(), DriverInfo.getProductInfo("DataSyncVersion")));
    rows.add(createUpperNameValueRow("DataSyncCategory".toUpperCase(), DriverInfo.getProductInfo("DataSyncCategory")));
    // The enhanced SQL check walks the layers of the connection passed in.
    rows.add(createUpperNameValueRow("SUPPORTSENHANCEDSQL", hasEnhancedSqlSupport(targetConnection) ? "true" : "false"));
    // YES when any one of bulkinsert, bulkupdate or bulkdelete is supported.
    rows.add(createUpperNameValueRow("SUPPORTS_BATCH_OPERATIONS", ((connection.supports("bulkinsert") || connection.supports("bulkupdate") || connection.supports("bulkdelete")) ? "YES" : "NO")));
    rows.add(createUpperNameValueRow("SQL_CAP", getCapabilities()));
    rows.add(createUpperNameValueRow("PREFERRED_CACHE_OPTIONS", (String) connection.getOption(DriverOption.PreferredCacheOptions)));
    rows.add(createUpperNameValueRow("ENABLE_EF_ADVANCED_QUERY", DialectRegistry.DEFAULT.getBoolean(DriverOption.EnableEFAdvancedQuery, false) ? "YES" : "NO"));

    return rows;
  }

  /**
   * Lists every DriverOption whose registry default value is set, named by the enum constant.
   * String, Boolean and Integer values use toString. A String array is joined with bare commas, so
   * {a, b} becomes a,b. Values of other types are left out.
   */
  private static List<Row> getOptionValueRows() throws DataContextException {
    ArrayList list = new ArrayList();
    DriverOption[] propList = DriverOption.values();
    if (propList != null) {
      for (int x = 0; x < propList.length; x++) {
        DriverOption cur = propList[x];
        Object value = DialectRegistry.DEFAULT.getRawValue(cur);
        if (value != null) {
          if ((value instanceof String) ||
              (value instanceof Boolean) || (value instanceof Integer)) {
            list.add(createLowerNameValueRow(
                cur.name(), value.toString()));
          } else if ((value instanceof String[])) {
            StringBuffer sb = new StringBuffer();
            String[] args = (String[]) value;
            for (int y = 0; y < args.length; y++) {
              if (y != 0) {
                sb.append(",");
              }
              sb.append(args[y]);
            }
            list.add(createLowerNameValueRow(
                cur.name(), sb
                    .toString()));
          }
        }
      }
    }
    return list;
  }

  /**
   * Walks the connection's layer chain from the top and reports whether any layer is an
   * EnhancedSqlLayer. The walk continues after a match and stops early if getNext throws, keeping
   * what was found so far.
   */
  private static boolean hasEnhancedSqlSupport(DriverConnection connection) {
    boolean val = false;
    ConnectionLayer current = connection.getTopLayer();
    while (current != null) {
      if ((current instanceof EnhancedSqlLayer)) {
        val = true;
      }
      try {
        current = current.getNext();
      } catch (Exception e) {
        break;
      }
    }
    return val;
  }

  /**
   * Splits a comma list, trims and upper-cases each name, and rejoins them with bare commas, so '
   * left , concat' becomes LEFT,CONCAT. A null or empty option yields the fixed default list.
   */
  private static String normalizeStringFunctions(String value) {
    if (!StringUtil.isNullOrEmpty(value)) {
      StringBuilder sb = new StringBuilder();
      String[] values = StringUtil.split(value, ',');
      for (String val : values) {
        val = val.trim();
        if (sb.length() > 0) {
          sb.append(",");
        }
        sb.append(val.toUpperCase());
      }
      return sb.toString();
    }
    return "ASCII,CHAR,CONCAT,LEFT,LTRIM,REPLACE,RIGHT,RTRIM,SOUNDEX,SPACE,SUBSTRING";
  }

  /**
   * Same normalization as for string functions, with its own default list of numeric functions.
   */
  private static String normalizeNumericFunctions(String value) {
    if (!StringUtil.isNullOrEmpty(value)) {
      StringBuilder sb = new StringBuilder();
      String[] values = StringUtil.split(value, ',');
      for (String val : values) {
        val = val.trim();
        if (sb.length() > 0) {
          sb.append(",");
        }
        sb.append(val.trim().toUpperCase());
      }
      return sb.toString();
    }
    return "ABS,ACOS,ASIN,ATAN,CEILING,COS,COT,DEGREES,EXP,FLOOR,LOG,LOG10,PI,POWER,RADIANS,RAND,ROUND,SIGN,SIN,SQRT,TAN";
  }

  /**
   * Same normalization again, defaulting to the four date and time functions listed below.
   */
  private static String normalizeTimeDateFunctions(String value) {
    if (!StringUtil.isNullOrEmpty(value)) {
      StringBuilder sb = new StringBuilder();
      String[] values = StringUtil.split(value, ',');
      for (String val : values) {
        val = val.trim();
        if (sb.length() > 0) {
          sb.append(",");
        }
        sb.append(val.trim().toUpperCase());
      }
      return sb.toString();
    }
    return "CURRENT_DATE,CURRENT_TIMESTAMP,MONTH,YEAR";
  }

  /**
   * Builds rows for sys_sqlinfo, whose layout names the fields NAME and VALUE.
   */
  private static Row createUpperNameValueRow(
      String name, String value)
      throws DataContextException {
    Row row = RowFactory.create();
    row.set("NAME", name);
    row.set("VALUE", value);
    return row;
  }

  /**
   * Builds rows for sys_options, whose layout uses Name and Value.
   */
  private static Row createLowerNameValueRow(
      String name, String value)
      throws DataContextException {
    Row row = RowFactory.create();
    row.set("Name", name);
    row.set("Value", value);
    return row;
  }

  /**
   * Capability check against the held connection, not the one passed to getDatabaseInfoRows.
   */
  private boolean supports(String propName) {
    return connection.supports(propName);
  }

  /**
   * SQL_CAP is the DriverInfo keyword list, unchanged.
   */
  private static String getCapabilities() {
    return DriverInfo.getKeywords();
  }

  /**
   * Returns the text true or false. A present IsUpdateable property wins. Otherwise views default
   * to false and every other type to true. A null or empty tableType falls back to the
   * definition's own type, so in getTableViewRows a VIEW row reads false and a TABLE row reads
   * true.
   */
  private static String isUpdatable(TableInfo tableDefinition, String tableType)
      throws DataContextException {
    boolean defaultVal = true;
    if (StringUtil.isNullOrEmpty(tableType)) {
      tableType = tableDefinition.getType();
    }
    if (StringUtil.equalsIgnoreCase("VIEW", tableType)) {
      defaultVal = false;
    }
    return StringUtil.parseBoolean(tableDefinition
        .getProperty("IsUpdateable"), defaultVal) ? "true" : "false";
  }

  /**
   * Operator list that getDatabaseInfoRows joins into SUPPORTED_OPERATORS.
   */
  private static String[] getSupportedOperators() {
    return DriverInfo.getOperators();
  }

  /**
   * Custom table columns come first and custom view columns follow; a view column whose name a
   * table column already has is not added again. This order must match the value order in
   * getTableViewRows.
   */
  private static List<CustomColumn> getCustomizedTableViewColumns()
      throws DataContextException {
    // Both lists are loaded here because sys_tablesviews can be queried before sys_tables or
    // sys_views. After loading, neither list is null.
    loadCustomTables();
    loadCustomViews();

    List newList = new ArrayList();
    for (CustomColumn cc : customTables) {
      newList.add(cc);
    }
    for (CustomColumn viewCC : customViews) {
      boolean shared = false;
      // The name check ignores case, so a table column Owner and a view column owner share one
      // column.
      for (CustomColumn xt : (List<CustomColumn>) newList) {
        if (xt.matchesName(viewCC)) {
          shared = true;
        }
      }
      if (!shared) {
        newList.add(viewCC);
      }
    }
    return newList;
  }

  /**
   * Each loader fills its list once from the matching driver option. Every caller in this class
   * runs it while holding lock, so first calls from several threads are serialized.
   */
  private static void loadCustomCatalogs()
      throws DataContextException {
    if (customCatalogs == null) {
      customCatalogs = getCustomizedColumns(DriverOption.CustomizedSysCatalogs);
    }
  }

  private static void loadCustomTables()
      throws DataContextException {
    if (customTables == null) {
      customTables = getCustomizedColumns(DriverOption.CustomizedSysTables);
    }
  }

  private static void loadCustomViews()
      throws DataContextException {
    if (customViews == null) {
      customViews = getCustomizedColumns(DriverOption.CustomizedSysViews);
    }
  }

  private static void loadCustomTableColumns()
      throws DataContextException {
    if (customTableColumns == null) {
      customTableColumns = getCustomizedColumns(DriverOption.CustomizedSysTableColumns);
    }
  }

  private static void loadCustomViewColumns()
      throws DataContextException {
    if (customViewColumns == null) {
      customViewColumns = getCustomizedColumns(DriverOption.CustomizedSysViewColumns);
    }
  }

  /**
   * Collects every value the WHERE compares with columnName, resolving parameters from the
   * supplied list. It returns null when the column is never compared, and a parameter missing from
   * the list raises a 400 error.
   */
  private String[] getParameterValues(DataElement queryData, String columnName, ParameterList parameters)
      throws Exception {
    ValueNode[] values = ConditionUtil.findValues(queryData.getWhere(),
        columnName);
    if ((values == null) || (values.length == 0)) {
      return null;
    }
    String[] results = new String[values.length];
    for (int i = 0; i < values.length; i++) {
      if (NodeChecks.isParameter(values[i])) {
        Parameter parameter = ConditionUtil.findParameter(
            parameters, ((ParameterNode) values[i])
                .getName());
        if (parameter == null) {
          throw RequestErrors.create(
              400,
              SqlFunctionException.formatMessage("Parameter {0} was not found in the parameter collection.",
                  new Object[] { ((ParameterNode) values[i]).getName() }));
        }
        results[i] = parameter.getValue();
      } else {
        ValueContainer valueContainer = values[i].getValue();
        if (valueContainer.getType() == ValueType.NULL) {
          results[i] = null;
        }
        results[i] = valueContainer.asString(null);
      }
    }
    return results;
  }

  /**
   * Case-sensitive form of getValueByName.
   */
  private String getParameterValue(DataElement queryData, String columnName, ParameterList parameters)
      throws Exception {
    return getValueByName(queryData, columnName, parameters, false);
  }

  /**
   * Finds the value compared with a column, accepting either its name or its select-list alias.
   * The first select column whose alias or name matches fixes both names. With SELECT TableName AS
   * t, asking for t looks up TableName first, then t.
   */
  private String getValueByName(DataElement queryData, String columnName, ParameterList parameters, boolean ignoreCase)
      throws Exception {
    String firstName = columnName;
    String alternateName = columnName;
    for ( ColumnAlias selectColumn : queryData.getColumns()) {
      if ((columnName.equalsIgnoreCase(selectColumn.getAlias())) ||
          (columnName.equalsIgnoreCase(selectColumn.getName()))) {
        firstName = selectColumn
            .getName();
        alternateName = selectColumn
            .getAlias();
        break;
      }
    }
    // The alias is tried only when the name found nothing and the alias differs from the name,
    // ignoring case.
    String value = resolveParameterValue(queryData, firstName, parameters, ignoreCase);
    if (value == null) { // Try the alias
      if (!firstName.equalsIgnoreCase(alternateName)) {
        value = resolveParameterValue(queryData, alternateName, parameters, ignoreCase);
      }
    }
    return value;
  }

  /**
   * Finds the value node that the WHERE compares with paramName and resolves it to text.
   */
  private String resolveParameterValue(DataElement dataElement, String paramName, ParameterList parameters, boolean ignoreCase) throws Exception {
    return resolveParameterValue(ConditionUtil.findValue(
        dataElement.getWhere(), paramName, ignoreCase), parameters);
  }

  /**
   * Turns a value node into text. No node or a NULL literal gives null, a parameter node gives the
   * parameter's bound value, and any other literal gives its string form. An unknown parameter
   * name raises a 400 error.
   */
  private static String resolveParameterValue(ValueNode valueNode, ParameterList parameters) throws Exception {
    String valueStr = null;
    if (valueNode == null) {
      return null;
    } else if (NodeChecks.isParameter(valueNode)) {
      Parameter parameter = ConditionUtil.findParameter(
          parameters, ((ParameterNode) valueNode)
              .getName());
      if (parameter == null) {
        throw RequestErrors.create(
            400,
            SqlFunctionException.formatMessage("Parameter {0} was not found in the parameter collection.",
                new Object[] { ((ParameterNode) valueNode).getName() }));
      }
      valueStr = parameter.getValue();
    } else {
      ValueContainer valueContainer = valueNode.getValue();
      if (valueContainer.getType() == ValueType.NULL) {
        valueStr = null;
      } else {
        valueStr = valueContainer.asString(null);
      }
    }
    return valueStr;
  }

  /**
   * Pairs the column name shown in a sys_ table with sourceName, the property key read from each
   * metadata object's properties when rows are built.
   */
  private class CustomColumn {
    public String name;
    public String sourceName;

    public CustomColumn(String name, String sourceName) {
      this.name = name;
      this.sourceName = sourceName;
    }

    /**
     * Case-insensitive name comparison used when merging the custom table and view columns.
     */
    public boolean matchesName(CustomColumn obj) {
      return StringUtil.equalsIgnoreCase(name,
          obj.name);
    }
  }
}
