package LanveZo;

/**
 * A name of up to three parts: catalog, schema and object name. Null parts are left out.
 */
public class QualifiedName {
	private final String catalog;
	private final String schema;
	private final String name;

	public QualifiedName(String catalog, String schema, String name) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getName() {
		return name;
	}

	/** The parts joined by dots, for example "db.proc". */
	public String getFullName() {
		return join(null);
	}

	/** Each part in the quote character, a quote inside doubled, for example `db`.`proc`. */
	public String toQuotedString(char quote) {
		return join(String.valueOf(quote));
	}

	private String join(String quote) {
		StringBuilder b = new StringBuilder();
		for (String part : new String[] { catalog, schema, name }) {
			if (part == null) {
				continue;
			}
			if (b.length() > 0) {
				b.append('.');
			}
			b.append(quote == null ? part : quote + part.replace(quote, quote + quote) + quote);
		}
		return b.toString();
	}
}
