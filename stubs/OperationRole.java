// Stand-in for the host script engine, which is not part of this project (see README, "Stand-ins").
package LanveZo;

import java.util.ArrayList;
import java.util.List;

/**
 * The role a context runs under.
 */
public class OperationRole {

	/** Items are handed on as they are, not copied. */
	public boolean streaming = false;
	/** The environment entries a forked context takes over. */
	public List environmentKeys = new ArrayList();
}
