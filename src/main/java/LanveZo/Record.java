package LanveZo;

/**
 * A named record of positional values.
 */
public class Record {
  private final String name;
  private final RecordValues values;

  public Record(String name, RecordValues values) {
    this.name = name;
    this.values = values;
  }

  public RecordValues getValues() {
    return values;
  }
}
