package LanveZo;

import java.util.HashMap;
import java.util.Map;

/**
 * The named results a connection's batches leave behind.
 */
public class BatchManager {
  private final Map<String, ResultReader> results = new HashMap<String, ResultReader>();

  public synchronized void setResult(String name, ResultReader result) {
    results.put(name, result);
  }

  /** The result of that name; an error when there is none. */
  public synchronized ResultReader getResult(String name) throws DataContextException {
    ResultReader result = results.get(name);
    if (result == null) {
      throw new DataContextException("BatchManager", SqlFunctionException.formatMessage("There is no batch result [{0}].",
          new Object[] { name }));
    }
    return result;
  }
}
