package LanveZo;

/**
 * A context that collects statements into a batch and runs them together.
 */
public interface TransactionalContext {
    void addBatch(BatchQuery batchQuery) throws Exception;

    void addBatchWithParams(BatchQuery batchQuery, ParameterList batchParameters) throws Exception;

    void clearBatch() throws Exception;

    int[] executeBatch() throws Exception;

    int getBatchResult(int index);

    Exception getBatchException(int index);

    int getBatchSize();
}
