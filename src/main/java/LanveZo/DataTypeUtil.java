package LanveZo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Helpers for column data types.
 */
final class DataTypeUtil {

  private DataTypeUtil() {
  }

  /**
   * Gives {precision, length, scale} of a value of the given java.sql.Types code from the sizes
   * given as text. A missing precision takes the length and a missing length the precision; when
   * both are missing they take the type's default size. A missing scale is 0. The sizes depend
   * neither on the session nor on the flag (CAST passes false).
   */
  static int[] resolveSizes(Object session, int type, String precision, String length, String scale, boolean flag) {
    int p = precision == null ? -1 : Integer.parseInt(precision.trim());
    int l = length == null ? -1 : Integer.parseInt(length.trim());
    if (p < 0 && l < 0)
      p = l = switch (type) {
        case Types.TINYINT -> 3;
        case Types.SMALLINT -> 5;
        case Types.INTEGER, Types.DECIMAL -> 10;
        case Types.BIGINT -> 19;
        case Types.FLOAT, Types.DOUBLE -> 15;
        case Types.BOOLEAN -> 1;
        case Types.TIMESTAMP -> 19;
        case Types.DATE -> 10;
        case Types.TIME -> 8;
        case 66647 -> 36; // guid/uuid: 8-4-4-4-12 hex digits and dashes
        default -> 255;
      };
    return new int[] { p < 0 ? l : p, l < 0 ? p : l, scale == null ? 0 : Integer.parseInt(scale.trim()) };
  }

  /**
   * A column of a metadata table layout, of the type named: string, int, boolean, short, long or
   * timestamp; size is its width as text. isKey and nullable are its flags; the other arguments
   * are kept for callers and change nothing.
   */
  static ColumnMetadata createColumn(String catalog, String schema, String table, String name, String size, int ordinal,
      String typeName, boolean isKey, boolean nullable, String s10, String s11, String s12, String s13, boolean b14, String s15,
      boolean b16) {
    return createColumnWithProperties(catalog, schema, table, name, size, ordinal, typeName, isKey, nullable, s10, s11, s12, s13,
        b14, s15, b16, false, null, null);
  }

  /** As createColumn; each entry of properties becomes an extended property of the column. */
  static ColumnMetadata createColumnWithProperties(String catalog, String schema, String table, String name, String size,
      int ordinal, String typeName, boolean isKey, boolean nullable, String s10, String s11, String s12, String s13, boolean b14,
      String s15, boolean b16, boolean b17, Object o18, Hashtable properties) {
    int type = switch (typeName) {
      case "int" -> Types.INTEGER;
      case "boolean" -> Types.BOOLEAN;
      case "short" -> Types.SMALLINT;
      case "long" -> Types.BIGINT;
      case "timestamp" -> Types.TIMESTAMP;
      default -> Types.VARCHAR;
    };
    int[] sizes = resolveSizes(null, type, null, size, null, false);
    List<Object> extended = new ArrayList<Object>();
    if (properties != null) {
      for (Object entry : properties.entrySet()) {
        extended.add(((Map.Entry) entry).getKey());
        extended.add(((Map.Entry) entry).getValue());
      }
    }
    return new ColumnMetadata(ordinal, catalog, schema, table, name, type, 0, sizes[1], sizes[0], sizes[2], false, false, false,
        nullable, false, isKey, false, null, null, extended);
  }

  /**
   * The pseudo columns the PseudoColumns property names for the table. The property holds
   * table=column entries separated by semicolons; the table * stands for every table.
   */
  static List<String> parsePseudoColumns(String property, String table) {
    List<String> columns = new ArrayList<String>();
    String[] entries = StringUtil.split(property, true, ";");
    for (int i = 0; entries != null && i < entries.length; i++) {
      String[] parts = StringUtil.split(entries[i], true, "=");
      if (parts.length == 2 && (parts[0].equals("*") || parts[0].equalsIgnoreCase(table))) {
        columns.add(parts[1]);
      }
    }
    return columns;
  }

  /** True when the list names the column, ignoring case, or holds *. */
  static boolean containsColumn(List<String> columns, String column) {
    for (String name : columns) {
      if (name.equals("*") || name.equalsIgnoreCase(column)) {
        return true;
      }
    }
    return false;
  }
}
