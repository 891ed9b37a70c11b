package LanveZo;

/**
 * One parameter of a stored procedure or function, as declared.
 */
public class ProcedureParamInfo {
	private final String name;
	private final int direction;
	private final String typeName;
	private final boolean unsigned;
	private final String size;
	private final String precision;
	private final String scale;

	public ProcedureParamInfo(String name, int direction, String typeName, boolean unsigned, String size, String precision, String scale) {
		this.name = name;
		this.direction = direction;
		this.typeName = typeName;
		this.unsigned = unsigned;
		this.size = size;
		this.precision = precision;
		this.scale = scale;
	}

	/** IN gives 1, OUT 2 and INOUT 3, ignoring case; anything else counts as IN. */
	public static int parseDirection(String direction) {
		if ("OUT".equalsIgnoreCase(direction)) {
			return 2;
		}
		if ("INOUT".equalsIgnoreCase(direction)) {
			return 3;
		}
		return 1;
	}

	public String getName() {
		return name;
	}

	public int getDirection() {
		return direction;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getSize() {
		return size;
	}

	public String getPrecision() {
		return precision;
	}

	public String getScale() {
		return scale;
	}

	/** The MySQL type code of the declared type. */
	public int getDataType() {
		return PacketCodec.typeFromName(typeName.toUpperCase(), new boolean[1]);
	}
}
