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

  /** The int in the text, or def when it is null or not an int (4294967295 gives def). */
  static int parseInt(String value, int def) {
    try {
      return Integer.parseInt(value.trim());
    } catch (RuntimeException e) {
      return def;
    }
  }

  /** "true" or "false", ignoring case; anything else gives def. */
  static boolean parseBoolean(String value, boolean def) {
    if (value != null && (value.trim().equalsIgnoreCase("true") || value.trim().equalsIgnoreCase("false"))) {
      return value.trim().equalsIgnoreCase("true");
    }
    return def;
  }

  /** Splits at every separator, taken literally, keeping empty parts; null gives null. */
  static String[] split(String value, String separator) {
    return split(value, false, separator);
  }

  /** Replaces every occurrence of what, taken literally. */
  static String replace(String value, String what, String with) {
    return value.replace(what, with);
  }

  /** Puts args[n] in place of each {n}, literally (quotes in the pattern stay as they are). */
  static String format(String pattern, String[] args) {
    for (int i = 0; i < args.length; i++) {
      pattern = pattern.replace("{" + i + "}", args[i]);
    }
    return pattern;
  }

  static String exceptionMessage(Exception e) {
    return ExceptionMessages.format(e);
  }

  /** True when the path names a directory, that is, ends with "/"; null gives false. */
  static boolean isDirectoryPath(String path) {
    return path != null && path.endsWith("/");
  }
}
