package LanveZo;

/**
 * The driver options a connection or the DialectRegistry may hold a value for. The metadata
 * tables read them by constant, and sys_options lists them by name.
 */
public enum DriverOption {
  ExpandCatalogSchemas,
  SortTables,
  CustomizedTableTypeExtension,
  IdentifierOpenQuote,
  IdentifierCloseQuote,
  StringFunctions,
  NumericFunctions,
  TimeDateFunctions,
  ReplicationSkipTables,
  ReplicationTimeCheckColumns,
  IdentifierPattern,
  SupportTransaction,
  Dialect,
  KeyProperties,
  SupportsMultipleSchemas,
  SupportsMultipleCatalogs,
  PreferredCacheOptions,
  EnableEFAdvancedQuery,
  CustomizedSysCatalogs,
  CustomizedSysTables,
  CustomizedSysViews,
  CustomizedSysTableColumns,
  CustomizedSysViewColumns
}
