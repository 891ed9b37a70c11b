package LanveZo;

/**
 * A list of stored procedures, as a connection lists them. Filter fields: SchemaName,
 * ProcedureName, ProcedureType.
 */
public class ProcedureInfoList extends InfoList<ProcedureInfo> {

  public ProcedureInfoList(ProcedureInfo[] items) {
    super(items);
  }

  @Override
  protected String fieldValue(ProcedureInfo item, String field) {
    if (field.equalsIgnoreCase("SchemaName")) {
      return item.getSchema();
    }
    return field.equalsIgnoreCase("ProcedureType") ? item.getType() : item.getName();
  }
}
