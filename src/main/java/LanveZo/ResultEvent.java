package LanveZo;

/**
 * Something that listens to a query result.
 */
public interface ResultEvent {
}
