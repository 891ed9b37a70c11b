/*
 * Groups child elements into one node that carries no payload: setting one is ignored, and reading
 * one yields null. Visitors pass to each child in insertion order. clone copies each child before
 * copyFrom copies this node's own state.
 */
package LanveZo;

import java.util.ArrayList;
import java.util.List;

public class CompositeElement extends DataElement {
    private List<DataElement> children;

    public CompositeElement() {
        super(null);
        this.children = new ArrayList<DataElement>();
    }

    public void addChild(final DataElement child) {
        this.children.add(child);
    }

    /**
     * Returns the live list, so changes made through it alter this element.
     */
    public List<DataElement> getChildren() {
        return this.children;
    }

    @Override
    public void setPayload(final ValueHolder<Payload> payload) {
    }

    @Override
    public ValueHolder<Payload> getPayload() {
        return null;
    }

    @Override
    public void accept(final ElementVisitor visitor) throws Exception {
        for (final DataElement child : this.children) {
            child.accept(visitor);
        }
    }

    @Override
    public Object clone() {
        final CompositeElement clone = new CompositeElement();
        for (final DataElement child : this.children) {
            clone.addChild((DataElement)child.clone());
        }
        clone.copyFrom(this);
        return clone;
    }
}
