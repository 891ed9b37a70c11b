package LanveZo;

/**
 * An element of a statement tree, with its payload.
 */
public class DataElement implements ElementSource, Cloneable {

  private ValueHolder<Payload> payload;

  public DataElement(ValueHolder<Payload> payload) {
    this.payload = payload;
  }

  public void setPayload(ValueHolder<Payload> payload) {
    this.payload = payload;
  }

  public ValueHolder<Payload> getPayload() {
    return payload;
  }

  /** Lets the visitor visit this element. */
  public void accept(ElementVisitor visitor) throws Exception {
    visitor.visit(this);
  }

  /** A copy of this element of the same class. */
  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  /** Takes the payload of the source. */
  public void copyFrom(ElementSource source) {
    setPayload(source.getPayload());
  }
}
