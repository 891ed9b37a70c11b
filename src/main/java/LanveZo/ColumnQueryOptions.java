package LanveZo;

/**
 * How a column listing is made: with key flags, from the cache, with descriptions, and with the
 * API call column.
 */
public class ColumnQueryOptions {
  public boolean includeKeys;
  public boolean useCache;
  public boolean includeDescriptions;
  public boolean includeApiCallColumn;
}
