package LanveZo;

import java.sql.Types;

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
}
