package LanveZo;

/**
 * Marks an object that owns components.
 */
public interface ComponentOwner {
}
