package LanveZo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;

/**
 * Login packets, password scrambles and small readers of packets that still carry their 4-byte
 * header.
 */
final class PacketUtil {
	static final String OLD_PASSWORD = "mysql_old_password";
	static final String NATIVE_PASSWORD = "mysql_native_password";
	static final String CACHING_SHA2_PASSWORD = "caching_sha2_password";

	/** Column metadata: with this set, the column's table name is reported as its table. */
	static boolean useOriginalNames = false;

	/** Metadata: report MySQL databases as schemas (true) or as catalogs (false). */
	static boolean databasesAsSchemas = false;

	/** utf8mb4_general_ci, the client character set announced at login. */
	private static final int LOGIN_CHARSET = 45;

	private PacketUtil() {
	}

	/** Reads a protocol-10 greeting; the scramble comes without its closing NUL. */
	static void parseHandshake(byte[] packet, int length, HandshakePacket handshake) throws ProtocolException {
		ByteReader r = new ByteReader(Arrays.copyOf(packet, length));
		r.setPosition(4);
		int protocol = r.readByte();
		if (protocol != 10) {
			throw ErrorFactory.create("Handshake", "The protocol version {0} is not supported.", new Object[] { protocol });
		}
		handshake.serverVersion = readString(r, StandardCharsets.ISO_8859_1, 1);
		handshake.threadId = readInt(r, 4);
		byte[] part1 = r.readBytes(8);
		r.readByte();
		int caps = readInt(r, 2);
		byte[] part2 = new byte[0];
		handshake.authPluginName = NATIVE_PASSWORD;
		if (r.remaining() > 0) {
			handshake.charsetIndex = r.readByte();
			readInt(r, 2);
			caps |= readInt(r, 2) << 16;
			int authLength = r.readByte();
			r.readBytes(10);
			if ((caps & 0x8000) != 0) {
				part2 = r.readBytes(Math.max(13, authLength - 8) - 1);
				r.readByte();
			}
			if ((caps & 0x80000) != 0 && r.remaining() > 0) {
				handshake.authPluginName = readString(r, StandardCharsets.ISO_8859_1, 1);
			}
		}
		handshake.serverCapabilities = caps;
		handshake.authPluginData = new byte[part1.length + part2.length];
		System.arraycopy(part1, 0, handshake.authPluginData, 0, part1.length);
		System.arraycopy(part2, 0, handshake.authPluginData, part1.length, part2.length);
	}

	/** The SSLRequest: flags, max packet size, charset and 23 zero bytes. */
	static void writeSslRequest(int flags, int maxPacket, PacketWriter buf) {
		writeInt(buf, flags, 4);
		writeInt(buf, maxPacket, 4);
		buf.writeByte(LOGIN_CHARSET);
		buf.write(new byte[23]);
	}

	/**
	 * The HandshakeResponse41. The auth answer follows the server's plugin; for a plugin this
	 * client has no scramble for it answers as mysql_native_password, and the server may then
	 * ask for a switch.
	 */
	static void writeHandshakeResponse(String plugin, byte[] seed, int seedLength, int serverCaps, int clientFlags,
			int maxPacket, String user, String password, String database, PacketWriter buf) throws Exception {
		byte[] seedBytes = Arrays.copyOf(seed, seedLength);
		byte[] auth;
		if (password == null || password.length() == 0) {
			auth = new byte[0];
		} else if (CACHING_SHA2_PASSWORD.equals(plugin)) {
			auth = scrambleSha2(seedBytes, password);
		} else {
			plugin = NATIVE_PASSWORD;
			auth = scrambleNative(seedBytes, password);
		}
		writeInt(buf, clientFlags, 4);
		writeInt(buf, maxPacket, 4);
		buf.writeByte(LOGIN_CHARSET);
		buf.write(new byte[23]);
		buf.write((user == null ? "" : user).getBytes(StandardCharsets.UTF_8));
		buf.writeByte(0);
		if ((serverCaps & clientFlags & 0x8000) != 0) {
			buf.writeByte(auth.length);
			buf.write(auth);
		} else {
			buf.write(auth);
			buf.writeByte(0);
		}
		if ((clientFlags & 8) != 0) {
			buf.write((database == null ? "" : database).getBytes(StandardCharsets.UTF_8));
			buf.writeByte(0);
		}
		if ((serverCaps & clientFlags & 0x80000) != 0) {
			buf.write(plugin.getBytes(StandardCharsets.ISO_8859_1));
			buf.writeByte(0);
		}
	}

	/** COM_QUIT. */
	static void writeQuit(PacketWriter buf) {
		buf.writeByte(0x01);
	}

	static int getSequence(byte[] packet) {
		return packet[3] & 0xff;
	}

	/** The first payload byte. */
	static int getPacketType(byte[] packet) {
		return packet[4] & 0xff;
	}

	/** Mode 1 reads up to a NUL byte; any other mode reads the rest of the packet. */
	static String readString(ByteReader reader, Charset charset, int mode) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while (reader.remaining() > 0) {
			int b = reader.readByte();
			if (b == 0 && mode == 1) {
				break;
			}
			out.write(b);
		}
		return new String(out.toByteArray(), charset);
	}

	/** mysql_native_password: SHA1(pw) XOR SHA1(seed + SHA1(SHA1(pw))). */
	static byte[] scrambleNative(byte[] seed, String password) throws Exception {
		if (password == null || password.length() == 0) {
			return new byte[0];
		}
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		byte[] stage1 = sha1.digest(password.getBytes(StandardCharsets.UTF_8));
		byte[] stage2 = sha1.digest(stage1);
		sha1.update(seed);
		sha1.update(stage2);
		return xor(stage1, sha1.digest());
	}

	/** caching_sha2_password: SHA256(pw) XOR SHA256(SHA256(SHA256(pw)) + seed). */
	static byte[] scrambleSha2(byte[] seed, String password) throws Exception {
		if (password == null || password.length() == 0) {
			return new byte[0];
		}
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		byte[] stage1 = sha.digest(password.getBytes(StandardCharsets.UTF_8));
		byte[] stage2 = sha.digest(stage1);
		sha.update(stage2);
		sha.update(seed);
		return xor(stage1, sha.digest());
	}

	/** mysql_old_password (the 3.23 hash): 8 scrambled bytes and a NUL. */
	static byte[] scrambleOld(byte[] seed, String password) {
		if (password == null || password.length() == 0) {
			return new byte[0];
		}
		long[] hp = oldHash(password.getBytes(StandardCharsets.UTF_8));
		long[] hm = oldHash(seed);
		long max = 0x3FFFFFFFL;
		long seed1 = (hp[0] ^ hm[0]) % max;
		long seed2 = (hp[1] ^ hm[1]) % max;
		byte[] out = new byte[seed.length + 1];
		for (int i = 0; i < seed.length; i++) {
			seed1 = (seed1 * 3 + seed2) % max;
			seed2 = (seed1 + seed2 + 33) % max;
			out[i] = (byte) (Math.floor((double) seed1 / max * 31) + 64);
		}
		seed1 = (seed1 * 3 + seed2) % max;
		byte extra = (byte) Math.floor((double) seed1 / max * 31);
		for (int i = 0; i < seed.length; i++) {
			out[i] ^= extra;
		}
		return out;
	}

	private static long[] oldHash(byte[] text) {
		long nr = 1345345333L;
		long add = 7;
		long nr2 = 0x12345671L;
		for (byte b : text) {
			if (b == ' ' || b == '\t') {
				continue;
			}
			long tmp = b & 0xff;
			nr ^= (((nr & 63) + add) * tmp) + (nr << 8);
			nr2 += (nr2 << 8) ^ nr;
			add += tmp;
		}
		return new long[] { nr & 0x7FFFFFFFL, nr2 & 0x7FFFFFFFL };
	}

	/**
	 * caching_sha2_password full authentication without TLS: (password + NUL) XOR the seed,
	 * encrypted with the server's RSA public key (PEM).
	 */
	static byte[] scrambleCachingSha2(byte[] password, byte[] seed, byte[] serverKey) throws Exception {
		byte[] plain = Arrays.copyOf(password, password.length + 1);
		for (int i = 0; i < plain.length; i++) {
			plain[i] ^= seed[i % seed.length];
		}
		String pem = new String(serverKey, StandardCharsets.ISO_8859_1);
		int begin = pem.indexOf("-----BEGIN");
		String body = pem.substring(begin).replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(body)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(plain);
	}

	/** Puts the name in backticks, doubling any backtick inside. */
	static void quoteName(QueryBuilder name) {
		name.set("`" + name.getText().replace("`", "``") + "`");
	}

	/** The first payload byte; 254 counts as EOF only in a short packet, else it starts a row. */
	static int readPacketType(byte[] packet, int payloadLength) {
		if (packet == null || packet.length < 5) {
			return -1;
		}
		int type = packet[4] & 0xff;
		if (type == 254 && payloadLength >= 9) {
			// a row whose first value has an 8-byte length
			return 1;
		}
		return type;
	}

	/** 0 for OK, 255 for ERR, 251 for LOCAL INFILE, else the column count; negative when empty. */
	static int readIntValue(byte[] packet, int length) {
		if (packet == null || packet.length < 5) {
			return -1;
		}
		int first = packet[4] & 0xff;
		if (first == 0xfc) {
			return (packet[5] & 0xff) | (packet[6] & 0xff) << 8;
		}
		if (first == 0xfd) {
			return (packet[5] & 0xff) | (packet[6] & 0xff) << 8 | (packet[7] & 0xff) << 16;
		}
		return first;
	}

	/** The status flags of an EOF packet. */
	static void readInto(byte[] packet, int length, EofPacket eof) {
		if (packet == null || packet.length < 9) {
			throw new DecodeException("Invalid EOF packet.");
		}
		eof.statusFlags = (packet[7] & 0xff) | (packet[8] & 0xff) << 8;
	}

	static int readInt(ByteReader r, int bytes) {
		int v = 0;
		for (int i = 0; i < bytes; i++) {
			v |= r.readByte() << (8 * i);
		}
		return v;
	}

	private static void writeInt(PacketWriter buf, int value, int bytes) {
		for (int i = 0; i < bytes; i++) {
			buf.writeByte(value >> (8 * i));
		}
	}

	private static byte[] xor(byte[] a, byte[] b) {
		byte[] out = new byte[a.length];
		for (int i = 0; i < a.length; i++) {
			out[i] = (byte) (a[i] ^ b[i]);
		}
		return out;
	}

	/** The java.sql.Types code of a MySQL type code. */
	static int mapDataType(int mysqlType) {
		return PacketCodec.getJavaType(mysqlType, 0, false, false);
	}

	/**
	 * {java.sql.Types code, data size, buffer size} of a declared parameter type: the size is its
	 * precision, else its length; the buffer its length, else its precision; 0 when unknown.
	 */
	static int[] resolveSizes(String typeName, String size, String precision, String scale) {
		boolean[] binary = new boolean[1];
		int type = PacketCodec.typeFromName(typeName.toUpperCase(), binary);
		int length = StringUtil.parseInt(size, 0);
		int digits = StringUtil.parseInt(precision, length);
		return new int[] { PacketCodec.getJavaType(type, length, false, binary[0]), digits, length > 0 ? length : digits };
	}
}
