/*
 * Table name with catalog, schema, alias and Guid. It can be built from a TableNode, copied from
 * or rebound to another name reference, and rendered as bracketed SQL text; for example, alias t
 * and name Orders render as [t].[Orders].
 */
package LanveZo;

public class QualifiedTableName extends QualifiedName {
  public QualifiedTableName(TableNode table, DataProvider provider, Guid guid) {
    this(table, table.getParentSchema(), table.getTableName(), guid, table.getTableAddress(), null, provider);
    TableMetadata tmd = table.getMetadata();
    // The pseudo-column flag is set only when both the metadata and its reader exist, and
    // ISPSEUDOCOLUMN is compared to "true" ignoring case.
    if (tmd != null) {
      PropertyReader tableReader = tmd.getReader();
      if (tableReader != null)
        setPseudoColumn(StringUtil.equalsIgnoreCase(
              tableReader.getProperty("ISPSEUDOCOLUMN"), "true"));
    }
  }

  protected QualifiedTableName(NameReference qn)
      throws Exception {
    this(qn
        .getCatalogObject(),
        qn
        .getSchemaObject(),
        qn
        .getName(),
        qn
        .getGuid(), qn
        .getBindableAddress(), qn
        .getAlias(),

        qn
        .getProvider());
    // Carries over the source, the target and the pseudo-column flag, none of which the
    // seven-argument constructor sets.
    setSource(qn
        .getSource());
    setTarget(qn
        .getTarget());
    setPseudoColumn(qn.isPseudoColumn());
  }

  protected QualifiedTableName(SchemaObject catalog, SchemaObject schema, String name, Guid guid, String bindableAddress, String alias, DataProvider provider) {
    super(catalog, schema, name, guid, bindableAddress, alias, provider);
  }

  @Override
  public void bindFrom(NameReference qn)
      throws Exception {
    if (qn.isEmpty())
      return;
    // Owners are compared by reference, and the current name is validated only when they are the
    // same object.
    if (getOwner() == qn
      .getOwner())
      NameValidator.validate(getName(),
        getGuid());
    setOwner(qn.getOwner());
    setName(qn
      .getName());
    setGuid(qn.getGuid());
  }

  @Override
  protected QualifiedName copy()
      throws Exception {
    return new QualifiedTableName(this);
  }

  @Override
  public String toString() {
    // A null alias or Guid prints as "null" through string concatenation.
    return "<" + getName() + ":" + getGuid() + ":" + getAlias() +

      ">";
  }

  @Override
  public StringBuilder appendTo(StringBuilder buffer)

      throws Exception {
    if (!StringUtil.isNullOrEmpty(getAlias())) {
      buffer = appendBracketed(buffer, getAlias())
        .append(".");
    }
    return appendBracketed(buffer, getName());
  }

  public static StringBuilder appendBracketed(StringBuilder builder, String ident) {
    ident = IdentifierUtil.escape(ident, "[", "]");
    builder.append("[").append(ident).append("]");
    return builder;
  }
}
