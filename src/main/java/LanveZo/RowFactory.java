package LanveZo;

/**
 * Makes the rows of the metadata tables.
 */
final class RowFactory {

  private RowFactory() {
  }

  static Row create() {
    return new Row();
  }
}
