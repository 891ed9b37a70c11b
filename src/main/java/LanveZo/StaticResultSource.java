package LanveZo;

/**
 * A result source that is fixed when made, such as an empty result.
 */
public class StaticResultSource implements ResultSource {
  private final ResultMode mode;

  public StaticResultSource(ResultMode mode) {
    this.mode = mode;
  }

  public ResultMode getMode() {
    return mode;
  }
}
