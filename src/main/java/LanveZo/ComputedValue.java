package LanveZo;

/**
 * The result type of a function: a java.sql.Types code with its precision, length and scale.
 */
public class ComputedValue {

  final int type;
  final int precision;
  final int length;
  final int scale;

  public ComputedValue(int type, int precision, int length, int scale) {
    this.type = type;
    this.precision = precision;
    this.length = length;
    this.scale = scale;
  }
}
