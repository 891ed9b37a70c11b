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

  /** The form property names are compared in: lowercased. */
  static String normalizeName(String name) {
    return name == null ? null : name.toLowerCase();
  }

  /** Splits s at every occurrence of the character, keeping empty parts. */
  static String[] split(String s, char separator) {
    return split(s, false, String.valueOf(separator));
  }

  /**
   * Resolves the escapes of a LIKE pattern: an escape before one of the special characters stays,
   * so that character is taken literally; an escape before any other character is dropped.
   */
  static String convertEscapes(String s, char[] specials, char escape) {
    if (s == null)
      return null;
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == escape && i + 1 < s.length()) {
        char next = s.charAt(++i);
        if (new String(specials).indexOf(next) >= 0)
          out.append(escape);
        out.append(next);
      } else {
        out.append(c);
      }
    }
    return out.toString();
  }

  /**
   * True when s holds a % or _ wildcard not escaped by a backslash, or is null (no name: any name
   * matches). Otherwise literal, when given, is cleared and receives s with its escapes removed.
   */
  static boolean hasWildcards(String s, StringBuilder literal) {
    if (s == null)
      return true;
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' && i + 1 < s.length()) {
        c = s.charAt(++i);
      } else if (c == '%' || c == '_') {
        return true;
      }
      out.append(c);
    }
    if (literal != null) {
      literal.setLength(0);
      literal.append(out);
    }
    return false;
  }

  /**
   * The pattern of a LIKE operand, matched ignoring case: % is any text, _ any one character, and
   * a backslash makes the next character literal.
   */
  static Pattern toLikePattern(String like) {
    StringBuilder regex = new StringBuilder();
    for (int i = 0; i < like.length(); i++) {
      char c = like.charAt(i);
      if (c == '\\' && i + 1 < like.length()) {
        regex.append(Pattern.quote(String.valueOf(like.charAt(++i))));
      } else if (c == '%') {
        regex.append(".*");
      } else if (c == '_') {
        regex.append('.');
      } else {
        regex.append(Pattern.quote(String.valueOf(c)));
      }
    }
    return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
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

  /** Splits at every separator, taken literally; null gives null. */
  static String[] split(String value, String separator) {
    return value == null ? null : value.split(Pattern.quote(separator), -1);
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
