package LanveZo;

import java.sql.JDBCType;

/**
 * The type names of columns.
 */
final class TypeNames {

  private TypeNames() {
  }

  /**
   * The server's name of the column's type (its SystemDataType property), else the JDBC name of
   * its type code. The settings change nothing.
   */
  static String getTypeName(ColumnMetadata column, ConnectionSettings settings) {
    String name = column.getProperty("SystemDataType");
    if (name != null) {
      return name;
    }
    try {
      return JDBCType.valueOf(column.getTypeCode()).getName();
    } catch (IllegalArgumentException e) {
      return null;
    }
  }
}
