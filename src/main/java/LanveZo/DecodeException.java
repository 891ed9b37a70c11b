package LanveZo;

/**
 * A packet could not be decoded, for example because it ends too early.
 */
class DecodeException extends RuntimeException {

	public DecodeException(String message) {
		super(message);
	}
}
