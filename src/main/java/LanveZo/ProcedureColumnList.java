package LanveZo;

/**
 * A list of stored procedure parameters, as a connection lists them. Filter fields: SchemaName,
 * ProcedureName, ColumnName.
 */
public class ProcedureColumnList extends InfoList<ProcedureColumnInfo> {

  public ProcedureColumnList(ProcedureColumnInfo[] items) {
    super(items);
  }

  @Override
  protected String fieldValue(ProcedureColumnInfo item, String field) {
    if (field.equalsIgnoreCase("SchemaName")) {
      return item.getSchema();
    }
    return field.equalsIgnoreCase("ProcedureName") ? item.getProcedureName() : item.getColumnName();
  }
}
