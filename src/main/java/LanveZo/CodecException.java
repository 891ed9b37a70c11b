package LanveZo;

/**
 * An error of a decompressor stage, with a numeric code.
 */
public class CodecException extends ArchiveException {

	public CodecException(int code, String message) {
		super(code, message);
	}
}
