package LanveZo;

/**
 * The settings a metadata provider works with.
 */
public interface ProviderSettings {
}
