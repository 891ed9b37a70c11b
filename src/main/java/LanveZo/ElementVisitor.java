package LanveZo;

/**
 * Visits the elements of a statement tree.
 */
public interface ElementVisitor {

  void visit(DataElement element) throws Exception;
}
