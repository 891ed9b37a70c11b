package LanveZo;

/**
 * A column of a select list with its alias; the alias is the name when none is given.
 */
public class ColumnAlias {
  private final String name;
  private final String alias;

  public ColumnAlias(String name, String alias) {
    this.name = name;
    this.alias = alias == null ? name : alias;
  }

  public String getName() {
    return name;
  }

  public String getAlias() {
    return alias;
  }
}
