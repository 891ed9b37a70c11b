package LanveZo;

/**
 * A result source that is fixed when made, such as an empty result (ResultMode.None).
 */
public class StaticResultSource implements ResultSource {

  public StaticResultSource(ResultMode mode) {
  }
}
