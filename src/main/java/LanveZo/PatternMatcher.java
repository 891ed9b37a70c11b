package LanveZo;

import java.util.regex.Pattern;

/**
 * Matches text against a pattern made by StringUtil.toLikePattern.
 */
final class PatternMatcher {

  private PatternMatcher() {
  }

  /** True when the whole value matches; a null value matches nothing. */
  static boolean matches(String value, Pattern pattern) {
    return value != null && pattern.matcher(value).matches();
  }
}
