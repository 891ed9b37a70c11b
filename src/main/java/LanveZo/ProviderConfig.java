package LanveZo;

/**
 * The configuration of a metadata provider node: the settings it works with.
 */
public class ProviderConfig {
  private final ProviderSettings settings;

  public ProviderConfig(ProviderSettings settings) {
    this.settings = settings;
  }

  public ProviderSettings getSettings() {
    return settings;
  }
}
