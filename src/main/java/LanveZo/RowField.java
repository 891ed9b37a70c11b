package LanveZo;

/**
 * Where one value of a text row lies in the row packet. length -1 is SQL NULL.
 */
class RowField {
	int type;
	int offset;
	int length;
	/** The Java charset that reads the value's bytes. */
	String charsetName;
	byte[] data;
}
