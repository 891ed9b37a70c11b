package LanveZo;

import java.util.ArrayList;
import java.util.List;

/**
 * One command of a batch and its executions: a parameter set for each, and after the run the
 * update count or the exception of each.
 */
public class BatchEntry {
    private final Protocol command;
    private final BatchQuery query;
    private final List<ParameterList> parameters = new ArrayList<ParameterList>();
    private final List<Integer> results = new ArrayList<Integer>();
    private final List<Exception> exceptions = new ArrayList<Exception>();
    private final List<String> insertIds = new ArrayList<String>();

    public BatchEntry(Protocol command, BatchQuery query) {
        this.command = command;
        this.query = query;
    }

    public BatchQuery getQuery() {
        return this.query;
    }

    public Protocol getCommand() {
        return this.command;
    }

    /** Adds one execution; a null list runs the command without parameters. */
    public void addParameters(ParameterList parameterList) {
        this.parameters.add(parameterList);
        this.results.add(0);
        this.exceptions.add(null);
        this.insertIds.add(null);
    }

    public int getCount() {
        return this.parameters.size();
    }

    public ParameterList getParameters(int index) {
        return this.parameters.get(index);
    }

    public int getResult(int index) {
        return this.results.get(index);
    }

    public void setResult(int index, int count) {
        this.results.set(index, count);
    }

    public Exception getException(int index) {
        return this.exceptions.get(index);
    }

    public void setException(int index, Exception exception) {
        this.exceptions.set(index, exception);
    }

    /** The id the server generated for the row's insert, or null. */
    public String getInsertId(int index) {
        return this.insertIds.get(index);
    }

    public void setInsertId(int index, String insertId) {
        this.insertIds.set(index, insertId);
    }
}
