package LanveZo;

/**
 * Helpers for quoted identifiers.
 */
final class IdentifierUtil {

  private IdentifierUtil() {
  }

  /**
   * Escapes an identifier for quoting between open and close: each close quote inside it is
   * doubled (the open quote needs no escape). Null stays null.
   */
  static String escape(String ident, String open, String close) {
    return ident == null ? null : ident.replace(close, close + close);
  }
}
