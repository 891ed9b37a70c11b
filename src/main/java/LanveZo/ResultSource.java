package LanveZo;

/**
 * Where the rows of a query result come from.
 */
public interface ResultSource {
}
