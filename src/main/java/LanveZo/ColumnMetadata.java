/*
 * Holds the description of one column as values fixed by the constructor and read back through
 * getters. The extended properties are a flat list in which each name is followed by its value;
 * getProperty searches that list by name, ignoring case.
 */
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
	/**
	 * May be null, which getProperty treats as having no properties; the list is stored as passed,
	 * not copied.
	 */
	private final List extendedProperties;
	/** The four other flags, in constructor order: read-only, generated, hidden, owned by the database. */
	private final boolean readOnly;
	private final boolean generated;
	private final boolean hidden;
	private final boolean ownedByDb;

	/**
	 * The flags come in a different order from the fields: read-only, generated and hidden come
	 * before nullable, and owned-by-database comes before key and autoIncrement.
	 */
	public ColumnMetadata(int ordinal, String catalog, String schema, String table, String name, int typeCode, int unused,
			int size, int precision, int scale, boolean readOnly, boolean generated, boolean hidden, boolean nullable,
			boolean ownedByDb, boolean key, boolean autoIncrement, String description, Object tag, List extendedProperties) {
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
		this.readOnly = readOnly;
		this.generated = generated;
		this.hidden = hidden;
		this.ownedByDb = ownedByDb;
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

	public int getOrdinal() {
		return ordinal;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getTable() {
		return table;
	}

	/** The width; -1 when unknown. */
	public int getSize() {
		return size;
	}

	public int getScale() {
		return scale;
	}

	public boolean isNullable() {
		return nullable;
	}

	public boolean isKey() {
		return key;
	}

	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	public String getDescription() {
		return description;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isGenerated() {
		return generated;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isOwnedByDb() {
		return ownedByDb;
	}

	/** The extended property of that name (ignoring case), or null. */
	public String getProperty(String name) {
		// The test i + 1 < size skips a trailing name that has no value; with five entries, only
		// the pairs at 0 and 2 are checked.
		for (int i = 0; extendedProperties != null && i + 1 < extendedProperties.size(); i += 2) {
			// String.valueOf turns a null name entry into "null", so looking up "null" can match
			// it; a null lookup name never matches.
			if (String.valueOf(extendedProperties.get(i)).equalsIgnoreCase(name)) {
				Object value = extendedProperties.get(i + 1);
				// The first matching pair wins, so later duplicates are never seen. A null value
				// returns null, the same as an absent name.
				return value == null ? null : value.toString();
			}
		}
		return null;
	}
}
