package LanveZo;

/**
 * Checks that a name reference is bound.
 */
final class NameValidator {

  private NameValidator() {
  }

  /** Throws unless the name is non-empty and has a guid. */
  static void validate(String name, Guid guid) throws DataContextException {
    if (StringUtil.isNullOrEmpty(name) || guid == null)
      throw new DataContextException("Bind", "The name [" + name + "] is not bound.");
  }
}
