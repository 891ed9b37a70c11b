package LanveZo;

/**
 * A value of a SQL expression with its kind.
 */
public class ValueContainer {
  public static final ValueContainer NULL = new ValueContainer(ValueType.NULL, null);
  public static final ValueContainer UNKNOWN = new ValueContainer(ValueType.UNKNOWN, null);

  private final ValueType type;
  private final Object value;

  public ValueContainer(ValueType type, Object value) {
    this.type = type;
    this.value = value;
  }

  public ValueType getType() {
    return type;
  }

  /** The value: text, a Boolean for BOOLEAN, null for NULL. */
  public Object getObject() {
    return value;
  }

  /** The value as text, or dflt when there is none. */
  public String asString(String dflt) {
    return value == null ? dflt : value.toString();
  }

  /** True when the value equals the given one; a Boolean compares with a BOOLEAN value. */
  @Override
  public boolean equals(Object other) {
    if (other instanceof ValueContainer) {
      other = ((ValueContainer) other).value;
    }
    return value != null && value.equals(other);
  }

  @Override
  public int hashCode() {
    return value == null ? 0 : value.hashCode();
  }
}
