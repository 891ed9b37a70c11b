package LanveZo;

/**
 * Holds a value of type T for an element.
 */
public class ValueHolder<T> {
}
