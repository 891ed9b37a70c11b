package LanveZo;

/**
 * A Row over a Record: a column of the record is read at its position, any other name as in a
 * plain Row.
 */
public class RecordRow extends Row {
  private final Record record;

  /** The flag is kept for callers, which pass true; it changes nothing. */
  public RecordRow(Record record, boolean flag) {
    this.record = record;
  }

  @Override
  public String get(String name) {
    int index = record.getValues().indexOf(name);
    if (index < 0) {
      return super.get(name);
    }
    Object value = record.getValues().get(index);
    return value == null ? null : value.toString();
  }
}
