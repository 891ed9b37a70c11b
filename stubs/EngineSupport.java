// Stand-in for the host script engine, which is not part of this project (see README, "Stand-ins").
package LanveZo;

/**
 * Feature switches and role copies.
 */
public final class EngineSupport {

	private EngineSupport() {
	}

	/** A feature is on when the system property lanvezo.engine.feature.N is true. */
	public static boolean isEnabled(int feature) {
		return Boolean.getBoolean("lanvezo.engine.feature." + feature);
	}

	public static OperationRole copyRole(OperationRole role) {
		final OperationRole copy = new OperationRole();
		copy.streaming = role.streaming;
		copy.environmentKeys.addAll(role.environmentKeys);
		return copy;
	}
}
