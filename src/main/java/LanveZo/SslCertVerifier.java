package LanveZo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

/**
 * Decides whether a server certificate matches the SSLServerCert setting.
 */
final class SslCertVerifier {

	private SslCertVerifier() {
	}

	/**
	 * "*" accepts any certificate and an empty setting keeps the default verdict. Otherwise the
	 * setting is PEM text, the name of a PEM or DER file, or a SHA-1 or SHA-256 thumbprint in hex.
	 */
	static boolean verify(String spec, String host, byte[] certDer, boolean defaultResult) throws ProtocolException {
		if (spec == null || spec.trim().length() == 0) {
			return defaultResult;
		}
		String s = spec.trim();
		if (s.equals("*")) {
			return true;
		}
		try {
			byte[] expected = null;
			if (s.contains("-----BEGIN")) {
				expected = s.getBytes("ISO-8859-1");
			} else if (new File(s).isFile()) {
				expected = Files.readAllBytes(new File(s).toPath());
			}
			if (expected != null) {
				CertificateFactory factory = CertificateFactory.getInstance("X.509");
				for (Certificate c : factory.generateCertificates(new ByteArrayInputStream(expected))) {
					if (Arrays.equals(c.getEncoded(), certDer)) {
						return true;
					}
				}
				return false;
			}
			String hex = s.replaceAll("[:\\s]", "");
			return hex.equalsIgnoreCase(digest("SHA-1", certDer)) || hex.equalsIgnoreCase(digest("SHA-256", certDer));
		} catch (Exception e) {
			throw new ProtocolException("SSL", "The SSLServerCert setting cannot be read: " + ExceptionMessages.format(e));
		}
	}

	private static String digest(String algorithm, byte[] data) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance(algorithm).digest(data)) {
			b.append(String.format("%02x", x & 0xff));
		}
		return b.toString();
	}
}
