package LanveZo;

/**
 * A record with a fixed number of value slots, set by initialize.
 */
class FixedRecord {

  protected Object[] fields;

  /**
   * Gives the record fieldCount empty slots. The second figure is taken as given; nothing in the
   * package reads it.
   */
  protected void initialize(int fieldCount, int reserved) {
    this.fields = new Object[fieldCount];
  }
}
