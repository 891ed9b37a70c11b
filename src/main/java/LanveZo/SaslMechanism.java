package LanveZo;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.sasl.RealmCallback;
import javax.security.sasl.RealmChoiceCallback;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;

/**
 * The common part of the SASL mechanisms: the output form, and the JDK's SASL clients
 * (javax.security.sasl), which do the work where the JDK has the mechanism.
 */
abstract class SaslMechanism {
	/** Mode 1 gives base64 text, as IMAP's AUTHENTICATE sends it; 0 gives the bytes as text. */
	private int mode = 0;

	void setMode(int mode) {
		this.mode = mode;
	}

	abstract String buildResponse(String user, String password, String authzid) throws ImapException;

	String output(byte[] response) {
		if (response == null) {
			response = new byte[0];
		}
		return mode == 1 ? Base64.getEncoder().encodeToString(response)
				: new String(response, StandardCharsets.ISO_8859_1);
	}

	/**
	 * The JDK's client for a mechanism. A user written as "DOMAIN\\user" gives the realm (domain).
	 */
	static SaslClient createClient(String mechanism, String authzid, String protocol, String host, String user,
			String password) throws ImapException {
		int slash = user.indexOf('\\');
		final String name = slash < 0 ? user : user.substring(slash + 1);
		final String domain = slash < 0 ? null : user.substring(0, slash);
		try {
			SaslClient client = Sasl.createSaslClient(new String[] { mechanism },
					TextUtil.isEmpty(authzid) ? null : authzid, protocol, host, null, callbacks -> {
						for (Callback cb : callbacks) {
							if (cb instanceof NameCallback) {
								((NameCallback) cb).setName(name);
							} else if (cb instanceof PasswordCallback) {
								((PasswordCallback) cb).setPassword(password.toCharArray());
							} else if (cb instanceof RealmCallback) {
								RealmCallback rc = (RealmCallback) cb;
								rc.setText(domain != null ? domain : rc.getDefaultText());
							} else if (cb instanceof RealmChoiceCallback) {
								((RealmChoiceCallback) cb).setSelectedIndex(0);
							}
						}
					});
			if (client == null) {
				throw new ImapException(703, "The SASL mechanism " + mechanism + " is not available.");
			}
			return client;
		} catch (SaslException e) {
			throw new ImapException(e);
		}
	}

	static byte[] evaluate(SaslClient client, byte[] challenge) throws ImapException {
		try {
			return client.evaluateChallenge(challenge);
		} catch (SaslException | IllegalArgumentException e) {
			throw new ImapException(e);
		}
	}
}
