package LanveZo;

/**
 * A record of positional values.
 */
public class Record {
  private final RecordValues values;

  /** The name is kept for callers, which pass ""; it changes nothing. */
  public Record(String name, RecordValues values) {
    this.values = values;
  }

  public RecordValues getValues() {
    return values;
  }
}
