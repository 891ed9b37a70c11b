package LanveZo;

/**
 * What a provider node is told about itself when a session opens.
 */
public interface ProviderMetadata {
}
