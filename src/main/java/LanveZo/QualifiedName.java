package LanveZo;

/**
 * The name of a schema object. SQL callers build it from catalog, schema and name text; a query
 * tree builds it from its schema objects, with the guid, address, alias and provider it is bound to.
 */
public class QualifiedName implements NameReference, Cloneable {

  private String catalog;
  private String schema;
  private String name;
  private SchemaObject catalogObject;
  private SchemaObject schemaObject;
  private Guid guid;
  private String bindableAddress;
  private String alias;
  private DataProvider provider;
  private Object source;
  private Object target;
  private Object owner;
  private boolean pseudoColumn;

  public QualifiedName(String catalog, String schema, String name) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
  }

  public QualifiedName(SchemaObject catalog, SchemaObject schema, String name, Guid guid, String bindableAddress, String alias, DataProvider provider) {
    this.catalogObject = catalog;
    this.schemaObject = schema;
    this.name = name;
    this.guid = guid;
    this.bindableAddress = bindableAddress;
    this.alias = alias;
    this.provider = provider;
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

  public void setName(String name) {
    this.name = name;
  }

  public SchemaObject getCatalogObject() {
    return catalogObject;
  }

  public SchemaObject getSchemaObject() {
    return schemaObject;
  }

  public Guid getGuid() {
    return guid;
  }

  public void setGuid(Guid guid) {
    this.guid = guid;
  }

  public String getBindableAddress() {
    return bindableAddress;
  }

  public String getAlias() {
    return alias;
  }

  public DataProvider getProvider() {
    return provider;
  }

  public Object getSource() {
    return source;
  }

  public void setSource(Object source) {
    this.source = source;
  }

  public Object getTarget() {
    return target;
  }

  public void setTarget(Object target) {
    this.target = target;
  }

  public Object getOwner() {
    return owner;
  }

  public void setOwner(Object owner) {
    this.owner = owner;
  }

  public boolean isPseudoColumn() {
    return pseudoColumn;
  }

  public void setPseudoColumn(boolean pseudoColumn) {
    this.pseudoColumn = pseudoColumn;
  }

  public boolean isEmpty() {
    return StringUtil.isNullOrEmpty(name);
  }

  /** Binds this name to the reference: takes its owner, name and guid. */
  public void bindFrom(NameReference ref) throws Exception {
    setOwner(ref.getOwner());
    setName(ref.getName());
    setGuid(ref.getGuid());
  }

  /** A copy with every part of this name. */
  protected QualifiedName copy() throws Exception {
    return (QualifiedName) clone();
  }

  /** Appends the name. */
  public StringBuilder appendTo(StringBuilder buffer) throws Exception {
    return buffer.append(name);
  }

  /** The parts joined by dots, for example "db.proc". Null parts are left out. */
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
