package LanveZo;

import java.util.Vector;

/**
 * The parameters of one stored procedure, kept under its name.
 */
class ProcedureCache {
	private QualifiedName name;
	private Vector<ProcedureParamInfo> parameters;

	/** Names match when their full names are equal, ignoring case. */
	public boolean matches(QualifiedName other) {
		return name != null && other != null && name.getFullName().equalsIgnoreCase(other.getFullName());
	}

	public void set(QualifiedName name, Vector<ProcedureParamInfo> parameters) {
		this.name = name;
		this.parameters = parameters;
	}

	public Vector<ProcedureParamInfo> getParameters() {
		return parameters;
	}
}
