package LanveZo;

/**
 * The provider that serves the data a name is bound to.
 */
public interface DataProvider {
}
