package LanveZo;

import java.util.regex.Pattern;

/**
 * String helpers shared by several parts of the library.
 */
final class StringUtil {

  private StringUtil() {
  }

  /** True when both are null, or both are equal ignoring case. */
  static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  /** True when s starts with prefix, ignoring case if asked; a null s gives false. */
  static boolean startsWith(String s, String prefix, boolean ignoreCase) {
    return s != null && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
  }

  static boolean isNullOrEmpty(String s) {
    return s == null || s.isEmpty();
  }

  /**
   * Splits s at every occurrence of the separator, taken literally, keeping empty parts; trims the
   * parts if asked. A null s gives null.
   */
  static String[] split(String s, boolean trim, String separator) {
    if (s == null)
      return null;
    String[] parts = s.split(Pattern.quote(separator), -1);
    for (int i = 0; trim && i < parts.length; i++)
      parts[i] = parts[i].trim();
    return parts;
  }

  /** True when the path names a directory, that is, ends with "/"; null gives false. */
  static boolean isDirectoryPath(String path) {
    return path != null && path.endsWith("/");
  }
}
