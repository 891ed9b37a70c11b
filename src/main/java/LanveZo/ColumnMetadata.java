package LanveZo;

import java.util.List;

/**
 * The description of one column: position, owner names, type, sizes, flags and extended
 * properties (name and value entries in turn).
 */
public class ColumnMetadata {
	private final int ordinal;
	private final String catalog;
	private final String schema;
	private final String table;
	private final String name;
	private final int typeCode;
	private final int size;
	private final int precision;
	private final int scale;
	private final boolean nullable;
	private final boolean key;
	private final boolean autoIncrement;
	private final String description;
	private final List extendedProperties;

	public ColumnMetadata(int ordinal, String catalog, String schema, String table, String name, int typeCode, int unused,
			int size, int precision, int scale, boolean flag1, boolean flag2, boolean flag3, boolean nullable,
			boolean flag5, boolean key, boolean autoIncrement, String description, Object tag, List extendedProperties) {
		this.ordinal = ordinal;
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.name = name;
		this.typeCode = typeCode;
		this.size = size;
		this.precision = precision;
		this.scale = scale;
		this.nullable = nullable;
		this.key = key;
		this.autoIncrement = autoIncrement;
		this.description = description;
		this.extendedProperties = extendedProperties;
	}

	public String getName() {
		return name;
	}

	/** The java.sql.Types code. */
	public int getTypeCode() {
		return typeCode;
	}

	public int getPrecision() {
		return precision;
	}
}
