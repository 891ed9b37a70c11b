package LanveZo;

import java.util.ArrayList;
import java.util.List;

/**
 * An element of a statement tree, with its payload. A SELECT statement is such an element too:
 * its select list (empty for *), the table it reads, its WHERE condition and the source its rows
 * come from.
 */
public class DataElement implements ElementSource, Cloneable {

  private ValueHolder<Payload> payload;
  private List<ColumnAlias> columns = new ArrayList<ColumnAlias>();
  private QualifiedName table;
  private Expression where;
  private MetadataTableSource source;
  private int parameterCount;

  public DataElement(ValueHolder<Payload> payload) {
    this.payload = payload;
  }

  /**
   * Reads SELECT cols|* FROM [catalog.][schema.]table [WHERE condition]. The condition compares a
   * column with a value (=, <>, !=, LIKE), its terms joined by AND; a value is a 'string', a
   * number, TRUE, FALSE, NULL, a ? marker (named by its position from 1) or an @name parameter.
   */
  public static DataElement parse(String sql) throws Exception {
    DataElement select = new DataElement(null);
    SqlTokenizer lexer = new SqlTokenizer(sql);
    lexer.expect("SELECT");
    if (lexer.peek().equals("*")) {
      lexer.read();
    } else {
      while (true) {
        String name = select.readName(lexer);
        String alias = null;
        if (!lexer.isEnd() && !lexer.peek().equals(",") && !lexer.peek().equals("FROM")) {
          if (lexer.peek().equals("AS")) {
            lexer.read();
          }
          alias = lexer.read().text;
        }
        select.columns.add(new ColumnAlias(name, alias));
        if (lexer.isEnd() || !lexer.peek().equals(",")) {
          break;
        }
        lexer.read();
      }
    }
    lexer.expect("FROM");
    List<String> parts = new ArrayList<String>();
    parts.add(lexer.read().text);
    while (!lexer.isEnd() && lexer.peek().equals(".")) {
      lexer.read();
      parts.add(lexer.read().text);
    }
    while (parts.size() < 3) {
      parts.add(0, null);
    }
    select.table = new QualifiedName(parts.get(0), parts.get(1), parts.get(2));
    if (!lexer.isEnd()) {
      lexer.expect("WHERE");
      select.where = select.readAnd(lexer);
    }
    if (!lexer.isEnd()) {
      throw new DataContextException("Parse", "Unexpected text after the statement: " + lexer.read().text);
    }
    return select;
  }

  /** A column name; of a dotted name only the last part counts. */
  private String readName(SqlTokenizer lexer) throws Exception {
    String name = lexer.read().text;
    while (!lexer.isEnd() && lexer.peek().equals(".")) {
      lexer.read();
      name = lexer.read().text;
    }
    return name;
  }

  private Expression readAnd(SqlTokenizer lexer) throws Exception {
    Expression left = readTerm(lexer);
    while (!lexer.isEnd() && lexer.peek().equals("AND")) {
      lexer.read();
      left = new BinaryExpression(left, "AND", readTerm(lexer));
    }
    return left;
  }

  private Expression readTerm(SqlTokenizer lexer) throws Exception {
    Expression left = readOperand(lexer);
    String operator = lexer.read().text;
    if ((operator.equals("<") || operator.equals("!")) && !lexer.isEnd() && (lexer.peek().equals(">") || lexer.peek().equals("="))) {
      operator += lexer.read().text;
    }
    if (!operator.equals("=") && !operator.equals("<>") && !operator.equals("!=") && !operator.equalsIgnoreCase("LIKE")) {
      throw new DataContextException("Parse", "Unsupported operator: " + operator);
    }
    return new BinaryExpression(left, operator, readOperand(lexer));
  }

  private Expression readOperand(SqlTokenizer lexer) throws Exception {
    SqlToken token = lexer.read();
    if (token.quote == '\'' || token.quote == '"') {
      return new ValueNode(new ValueContainer(ValueType.STRING, token.text));
    } else if (token.equals("?")) {
      return new ParameterNode(String.valueOf(++parameterCount));
    } else if (token.equals("@")) {
      return new ParameterNode(lexer.read().text);
    } else if (token.equals("NULL")) {
      return new ValueNode(ValueContainer.NULL);
    } else if (token.equals("TRUE") || token.equals("FALSE")) {
      return new ValueNode(new ValueContainer(ValueType.BOOLEAN, Boolean.valueOf(token.text.toLowerCase())));
    } else if (token.quote == 0 && (Character.isDigit(token.text.charAt(0)) || token.equals("-"))) {
      String number = token.equals("-") ? "-" + lexer.read().text : token.text;
      return new ValueNode(new ValueContainer(ValueType.NUMBER, number));
    }
    String name = token.text;
    while (!lexer.isEnd() && lexer.peek().equals(".")) {
      lexer.read();
      name = lexer.read().text;
    }
    return new ColumnReference(name);
  }

  /** The select list; empty for SELECT *. */
  public List<ColumnAlias> getColumns() {
    return columns;
  }

  public QualifiedName getTable() {
    return table;
  }

  /** The name of the table read, without catalog and schema. */
  public String getTableName() {
    return table == null ? null : table.getName();
  }

  public Expression getWhere() {
    return where;
  }

  public MetadataTableSource getSource() {
    return source;
  }

  public void setSource(MetadataTableSource source) {
    this.source = source;
  }

  public void setPayload(ValueHolder<Payload> payload) {
    this.payload = payload;
  }

  public ValueHolder<Payload> getPayload() {
    return payload;
  }

  /** Lets the visitor visit this element. */
  public void accept(ElementVisitor visitor) throws Exception {
    visitor.visit(this);
  }

  /** A copy of this element of the same class, with a select list of its own. */
  @Override
  public Object clone() {
    try {
      DataElement clone = (DataElement) super.clone();
      clone.columns = new ArrayList<ColumnAlias>(columns);
      return clone;
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  /** Takes the payload of the source. */
  public void copyFrom(ElementSource source) {
    setPayload(source.getPayload());
  }
}
