package LanveZo;

/**
 * The kind of a value of a SQL expression. UNKNOWN is the value of an expression that depends on
 * a row or a parameter, and so has no value of its own.
 */
public enum ValueType {
  NULL,
  STRING,
  NUMBER,
  BOOLEAN,
  UNKNOWN
}
