package LanveZo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The parameters of one execution of a statement, in the order of their markers.
 */
public class ParameterList implements Iterable<Parameter> {
    private final List<Parameter> parameters = new ArrayList<Parameter>();

    public ParameterList add(Parameter parameter) {
        this.parameters.add(parameter);
        return this;
    }

    public int size() {
        return this.parameters.size();
    }

    public Parameter get(int index) {
        return this.parameters.get(index);
    }

    @Override
    public Iterator<Parameter> iterator() {
        return this.parameters.iterator();
    }
}
