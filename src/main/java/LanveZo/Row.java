package LanveZo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of a metadata table: values held by column name, in the order they were first set.
 */
public class Row {
  private final Map<String, String> values = new LinkedHashMap<String, String>();

  /** The value of the named column; a name in other case is found too. */
  public String get(String name) {
    if (name == null || values.containsKey(name))
      return values.get(name);
    for (Map.Entry<String, String> entry : values.entrySet()) {
      if (entry.getKey().equalsIgnoreCase(name))
        return entry.getValue();
    }
    return null;
  }

  public void set(String name, String value) {
    values.put(name, value);
  }
}
