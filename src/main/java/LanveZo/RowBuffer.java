package LanveZo;

/**
 * The current row packet and the place of each value in it.
 */
class RowBuffer {
	byte[] buffer;
	RowField[] fields;

	/** Forgets the row and the field set-up, as for a new column set. */
	public void clear() {
		buffer = null;
		fields = null;
	}

	public boolean needsFieldSetup() {
		return fields == null;
	}

	public void setFieldCount(int count) {
		fields = new RowField[count];
		for (int i = 0; i < count; i++) {
			fields[i] = new RowField();
		}
	}
}
