package LanveZo;

/**
 * SASL PLAIN (RFC 4616): "authzid NUL user NUL password", made by the JDK's PLAIN client.
 */
class PlainMechanism extends SaslMechanism {
	@Override
	String buildResponse(String user, String password, String authzid) throws ImapException {
		return output(evaluate(createClient("PLAIN", authzid, "imap", "localhost", user, password), new byte[0]));
	}
}
