package LanveZo;

/**
 * The configuration of a metadata provider node.
 */
public class ProviderConfig {
}
