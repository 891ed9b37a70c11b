package LanveZo;

/**
 * A list of index columns, as a connection lists them. Filter fields: SchemaName, TableName.
 */
public class IndexInfoList extends InfoList<IndexInfo> {

  public IndexInfoList(IndexInfo[] items) {
    super(items);
  }

  @Override
  protected String fieldValue(IndexInfo item, String field) {
    return field.equalsIgnoreCase("SchemaName") ? item.getSchema() : item.getTable();
  }
}
