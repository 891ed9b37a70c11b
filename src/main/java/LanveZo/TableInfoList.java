package LanveZo;

import java.util.Comparator;

/**
 * A list of tables and views, as a connection lists them. Filter fields: SchemaName, TableName.
 */
public class TableInfoList extends InfoList<TableInfo> {

  public TableInfoList(TableInfo[] items) {
    super(items);
  }

  @Override
  protected String fieldValue(TableInfo item, String field) {
    return field.equalsIgnoreCase("SchemaName") ? item.getSchema() : item.getName();
  }

  /** Orders the list by catalog, schema and name, ignoring case. */
  public void sort() {
    Comparator<String> text = Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER);
    items.sort(Comparator.comparing(TableInfo::getCatalog, text).thenComparing(TableInfo::getSchema, text)
        .thenComparing(TableInfo::getName, text));
  }
}
