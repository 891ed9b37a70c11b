package LanveZo;

/**
 * Errors of a request, tagged with an HTTP-like status such as 400 for a bad request.
 */
final class RequestErrors {

  private RequestErrors() {
  }

  /** The error to throw; its context is the status, for example "400". */
  static DataContextException create(int status, String message) {
    return new DataContextException(String.valueOf(status), message);
  }
}
