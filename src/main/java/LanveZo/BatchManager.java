package LanveZo;

/**
 * The named results a connection's batches leave behind. The batches of this back end leave
 * theirs in the connection's BatchContext, so none is ever stored here.
 */
public class BatchManager {

  /** The result of that name; an error, as there is none. */
  public ResultReader getResult(String name) throws DataContextException {
    throw new DataContextException("BatchManager", SqlFunctionException.formatMessage("There is no batch result [{0}].",
        new Object[] { name }));
  }
}
