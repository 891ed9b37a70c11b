package LanveZo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of a metadata table: values held by column name, in the order they were first set.
 */
public class Row {
  private final Map<String, String> values = new LinkedHashMap<String, String>();

  public String get(String name) {
    return values.get(name);
  }

  public void set(String name, String value) {
    values.put(name, value);
  }
}
