package LanveZo;

/**
 * String helpers shared by several parts of the library.
 */
final class StringUtil {

  private StringUtil() {
  }

  /** True when the path names a directory, that is, ends with "/"; null gives false. */
  static boolean isDirectoryPath(String path) {
    return path != null && path.endsWith("/");
  }
}
