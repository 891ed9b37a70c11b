package LanveZo;

import javax.security.sasl.SaslClient;

/**
 * SASL DIGEST-MD5 (RFC 2831) through the JDK's client: answers the server's base64 challenge.
 */
class DigestMd5Mechanism extends SaslMechanism {
	private String protocol = "imap";
	private String host = "localhost";
	private byte[] challenge = new byte[0];

	/** The service as "protocol/host", e.g. "imap/mail.example.com". */
	void setServiceName(String serviceName) {
		int slash = serviceName.indexOf('/');
		protocol = slash < 0 ? protocol : serviceName.substring(0, slash);
		host = serviceName.substring(slash + 1);
	}

	/** An empty realm (Dovecot sends realm="" when it has none) is dropped, as the JDK refuses it. */
	void setChallenge(String base64) {
		String text = ConvertUtil.bytesToString(TextUtil.decodeChallenge(base64));
		challenge = ConvertUtil.stringToBytes(text.replace("realm=\"\",", "").replace(",realm=\"\"", ""));
	}

	@Override
	String buildResponse(String user, String password, String authzid) throws ImapException {
		SaslClient client = createClient("DIGEST-MD5", authzid, protocol, host, user, password);
		return output(evaluate(client, challenge));
	}
}
