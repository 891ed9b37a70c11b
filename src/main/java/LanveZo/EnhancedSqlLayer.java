package LanveZo;

/**
 * Marks a connection layer that adds enhanced SQL support to the layers below it.
 */
public interface EnhancedSqlLayer extends ConnectionLayer {
}
