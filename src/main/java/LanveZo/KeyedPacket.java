/*
 * Carries a key byte array as a packet payload: encode writes the key into a stream, sets type 6
 * and hands off to the base encode, while decode reverses this; flag bit 0x01 is tracked
 * separately.
 */
package LanveZo;

class KeyedPacket extends BasePacket {

	private byte[] key = null;

	public void setKey(byte[] key) {
		this.key = key;
	}

	public byte[] getKey() {
		return key;
	}

	public boolean isFlagged() {
		return (this.getFlags() & 0x01) == 0x01;
	}

	public void setFlag() {
		this.setFlags(this.getFlags() | 0x01);
	}

	@Override
	public byte[] encode() {
		ByteStream stream = new ByteStream();

		stream.writeBytes(key);
		this.setType(6);
		this.setPayload(stream.toByteArray());
		return super.encode();
	}

	@Override
	public void decode(byte[] src) {
		super.decode(src);
		// Runs after super.decode so that getPayload returns the freshly decoded payload.
		key = new ByteStream(getPayload()).readBytes();
	}
}
