package LanveZo;

/**
 * Receives what a NetworkChannel reads and is asked about the server's TLS certificate.
 */
interface DataReceiver {
	/** A chunk of received bytes; chunks may split packets anywhere. */
	boolean onDataReceived(byte[] data, int offset, int size) throws Exception;

	/** out[0] comes in as the result of the usual chain check and goes out as the verdict. */
	void onServerAuthentication(byte[] cert, String subject, String issuer, String status, boolean[] out);

	void onDisconnected(int statusCode, String description);
}
