package LanveZo;

/**
 * A node of the metadata provider tree.
 */
public interface MetadataNode {
}
