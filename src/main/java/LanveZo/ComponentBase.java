package LanveZo;

/**
 * Base of the components: string settings come in through config, "Name=value" to set and "Name"
 * to query, and are handed to getProperty, which each component overrides for its own names.
 */
public abstract class ComponentBase {

  /** The pool is not used by the components of this library. */
  protected ComponentBase(Object pool) {
  }

  /** Sets "Name=value" and returns ""; for a bare "Name" returns the current value as text. */
  public String config(String setting) throws ArchiveException {
    return getProperty(new OptionSource(setting));
  }

  /** Names that no component knows end here. */
  protected String getProperty(OptionSource option) throws ArchiveException {
    throw new ArchiveException(101, "Unknown configuration setting: " + option.getName());
  }
}
