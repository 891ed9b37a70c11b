package LanveZo;

/**
 * What a relationship entry belongs to.
 */
public interface RelationOwner {
}
