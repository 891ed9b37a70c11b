package LanveZo;

/**
 * A table's columns with their key flags. The flag is read from each column, so it stays with
 * its column when the set is filtered.
 */
public class KeyedColumnSet extends ColumnSet {

  public KeyedColumnSet(ColumnMetadata[] columns) {
    super(columns);
  }

  public boolean isKeyColumn(int index) {
    return get(index).isKey();
  }
}
