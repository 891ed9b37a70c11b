package LanveZo;

/**
 * The SQL dialect a context speaks: MySQL's, the only one this back end writes.
 */
public class SqlDialect {
}
