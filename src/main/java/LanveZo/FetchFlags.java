package LanveZo;

/**
 * The fetch value a caller passes with a query. SCHEMA_ONLY is the value MysqlDataContext.execute
 * also reads as "schema only" (its options 2): the result's layout without rows.
 */
final class FetchFlags {
  static final int SCHEMA_ONLY = 2;

  private FetchFlags() {
  }

  static boolean isMetadataOnly(int pageSize) {
    return pageSize == SCHEMA_ONLY;
  }
}
