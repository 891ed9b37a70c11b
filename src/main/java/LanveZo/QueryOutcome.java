package LanveZo;

/**
 * What running a statement gives back.
 */
public interface QueryOutcome {
	int getUpdateCount();
}
