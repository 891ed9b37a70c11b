package LanveZo;

import java.nio.charset.StandardCharsets;

/**
 * SASL XOAUTH2: "user=U ^A auth=Bearer TOKEN ^A ^A", with the OAuth token given as the password.
 */
class XOAuth2Mechanism extends SaslMechanism {
	@Override
	String buildResponse(String user, String token, String authzid) {
		return output(("user=" + user + "\u0001auth=Bearer " + token + "\u0001\u0001").getBytes(StandardCharsets.UTF_8));
	}
}
