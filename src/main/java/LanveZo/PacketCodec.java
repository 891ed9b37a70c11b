/*
 * Turns raw server packets into the driver's objects and writes the client's prepared-statement
 * execute command. Every parse method takes a ByteReader over a whole packet and moves past the
 * 4-byte header itself with setPosition, so callers can hand the packet over untouched.
 * Length-encoded integers go through readLength and writeLength, which the row, column and execute
 * code all use. The type tables map MySQL column type codes to java.sql.Types codes and to SQL
 * names, and typeFromName goes from a name back to a code, so a new type has to be added to all
 * three.
 */
package LanveZo;

import java.nio.charset.Charset;
import java.sql.Types;

/**
 * Decoders of server packets (header included) and the MySQL type tables.
 */
final class PacketCodec {

	/** The max_allowed_packet the client announces, and the cap on the server's value. */
	static final long DEFAULT_MAX_PACKET = 16777216L;

	/** The largest physical packet, header included, that the client accepts. */
	static final long DEFAULT_MAX_PACKET_SIZE = 16777216L;

	/**
	 * Holds only static members, so it is never instantiated.
	 */
	private PacketCodec() {
	}

	/** ERR: 0xFF, error code, '#' and SQL state (protocol 4.1), message. */
	static ErrorPacket parseError(ByteReader r, int capabilities, Charset charset) {
		// Position 5 skips the 4-byte header and the 0xFF marker; the next two bytes are the
		// little-endian error code.
		r.setPosition(5);
		int code = PacketUtil.readInt(r, 2);
		// HY000 stays when the text does not start with '#' followed by five more bytes.
		String state = "HY000";
		byte[] rest = r.readBytes(r.remaining());
		int start = 0;
		// Example: rest '#42S02Unknown table' gives state '42S02' and the message from index 6,
		// 'Unknown table'; shorter text, or text without '#', is all message.
		if (rest.length >= 6 && rest[0] == '#') {
			state = new String(rest, 1, 5, charset);
			start = 6;
		}
		return new ErrorPacket(code, state, new String(rest, start, rest.length - start, charset));
	}

	/** OK: 0x00, affected rows, last insert id, status flags. */
	static ResultPacketInfo parseResultHeader(ByteReader r, int capabilities, Charset charset) {
		// Position 5 skips the header and the 0x00 OK marker; affected rows and insert id are both
		// length-encoded.
		r.setPosition(5);
		long affected = readLength(r);
		long insertId = readLength(r);
		int status = 0;
		// Status is read only when four bytes remain, which is room for the status flags and the
		// warning count after them; otherwise it stays 0.
		if (r.remaining() >= 4) {
			status = PacketUtil.readInt(r, 2);
		}
		return new ResultPacketInfo(affected, insertId, status);
	}

	/** Protocol::ColumnDefinition41. */
	static ColumnDefinition parseColumnDefinition(ByteReader r, Charset charset, boolean withDefault) {
		ColumnDefinition field = new ColumnDefinition();
		// The fields come in wire order: catalog, schema, table alias, original table, name,
		// original name; the first and third are read only to move past them.
		r.setPosition(4);
		readText(r, charset);
		field.schemaName = readText(r, charset);
		readText(r, charset);
		field.originalTable = readText(r, charset);
		field.columnName = readText(r, charset);
		// The label starts out as the name.
		field.columnLabel = field.columnName;
		field.originalName = readText(r, charset);
		// Skips the length prefix of the fixed-size block that follows.
		readLength(r);
		field.charsetIndex = PacketUtil.readInt(r, 2);
		field.length = PacketUtil.readInt(r, 4);
		field.type = r.readByte();
		field.flags = PacketUtil.readInt(r, 2);
		field.decimals = (byte) r.readByte();
		return field;
	}

	/** The payload length from the packet header. */
	static int getPacketLength(byte[] packet) {
		// Example: header bytes 0x05 0x01 0x00 give 5 + 1*256 = 261; the fourth byte, the sequence
		// number, is not part of it.
		return (packet[0] & 0xff) | (packet[1] & 0xff) << 8 | (packet[2] & 0xff) << 16;
	}

	/** Marks where each value of a text row lies; 0xFB (NULL) gives length -1. */
	static void fillRow(RowBuffer row, byte[] packet, int count) {
		ByteReader r = new ByteReader(packet);
		int position = 4;
		// row.fields must hold at least count entries.
		for (int i = 0; i < count; i++) {
			RowField field = row.fields[i];
			// Fields point into the packet array and do not copy it, so the packet must stay
			// unchanged while the row is in use.
			field.data = packet;
			r.setPosition(position);
			// A 0xFB byte is the NULL marker and has no length after it, so it is tested before
			// readLength, which throws on 0xFB.
			if (r.readByte() == 0xfb) {
				field.offset = position + 1;
				field.length = -1;
				position++;
				continue;
			}
			r.setPosition(position);
			long length = readLength(r);
			// The offset is where the reader stands after the length prefix. Example: at position
			// 4 the bytes 0x03 'abc' give offset 5 and length 3, and the next value starts at 8.
			field.offset = packet.length - r.remaining();
			field.length = (int) length;
			r.readBytes(field.length);
			position = field.offset + field.length;
		}
	}

	/** The java.sql.Types code of a MySQL column type. */
	static int getJavaType(int type, int length, boolean unsigned, boolean binary) {
		// Example: type 3 (INT) when unsigned gives BIGINT, because unsigned values can exceed the
		// int range; unsigned 8 gives NUMERIC for the same reason with long. Codes not listed,
		// such as 245, fall to VARCHAR.
		switch (type) {
		case 0:
		case 246:
			return Types.DECIMAL;
		case 1:
			return Types.TINYINT;
		case 2:
			return Types.SMALLINT;
		case 3:
			return unsigned ? Types.BIGINT : Types.INTEGER;
		case 9:
			return Types.INTEGER;
		case 8:
			return unsigned ? Types.NUMERIC : Types.BIGINT;
		case 4:
			return Types.FLOAT;
		case 5:
			return Types.DOUBLE;
		case 7:
		case 12:
		case 17:
		case 18:
			return Types.TIMESTAMP;
		case 10:
		case 13:
		case 14:
			return Types.DATE;
		case 11:
		case 19:
			return Types.TIME;
		case 16:
			return Types.BIT;
		case 247:
		case 248:
			return Types.CHAR;
		case 249:
		case 250:
		case 251:
		case 252:
			// For the blob/text and string codes, the binary flag picks the byte form or the
			// character form.
			return binary ? Types.LONGVARBINARY : Types.LONGVARCHAR;
		case 253:
			return binary ? Types.VARBINARY : Types.VARCHAR;
		case 254:
			return binary ? Types.BINARY : Types.CHAR;
		case 255:
			return Types.BINARY;
		case 6:
			return Types.NULL;
		default:
			return Types.VARCHAR;
		}
	}

	/** The SQL name of a MySQL column type, with " UNSIGNED" for unsigned numbers. */
	static String getSqlTypeName(int type, int length, boolean unsigned, boolean binary) {
		String name;
		switch (type) {
		case 0:
		case 246: name = "DECIMAL"; break;
		case 1: name = "TINYINT"; break;
		case 2: name = "SMALLINT"; break;
		case 3: name = "INT"; break;
		case 4: name = "FLOAT"; break;
		case 5: name = "DOUBLE"; break;
		case 6: name = "NULL"; break;
		case 7:
		case 17: name = "TIMESTAMP"; break;
		case 8: name = "BIGINT"; break;
		case 9: name = "MEDIUMINT"; break;
		case 10:
		case 14: name = "DATE"; break;
		case 11:
		case 19: name = "TIME"; break;
		case 12:
		case 18: name = "DATETIME"; break;
		case 13: name = "YEAR"; break;
		case 16: name = "BIT"; break;
		case 245: name = "JSON"; break;
		case 247: name = "ENUM"; break;
		case 248: name = "SET"; break;
		case 249: name = binary ? "TINYBLOB" : "TINYTEXT"; break;
		case 250: name = binary ? "MEDIUMBLOB" : "MEDIUMTEXT"; break;
		case 251: name = binary ? "LONGBLOB" : "LONGTEXT"; break;
		case 252: name = binary ? "BLOB" : "TEXT"; break;
		case 253: name = binary ? "VARBINARY" : "VARCHAR"; break;
		case 254: name = binary ? "BINARY" : "CHAR"; break;
		case 255: name = "GEOMETRY"; break;
		default: name = "VARCHAR";
		}
		// The suffix goes only on codes up to 9 and on 246; example: type 3 unsigned gives 'INT
		// UNSIGNED', while type 253 unsigned stays 'VARCHAR'.
		return (unsigned && type <= 9 || unsigned && type == 246) ? name + " UNSIGNED" : name;
	}

	/** A length-encoded integer. */
	static long readLength(ByteReader r) {
		int first = r.readByte();
		// A value below 0xFB is its own single byte; 0xFC, 0xFD and 0xFE are followed by 2, 3 and
		// 8 little-endian bytes. Example: 0xFC 0x2C 0x01 reads 300.
		if (first < 0xfb) {
			return first;
		}
		if (first == 0xfc) {
			return PacketUtil.readInt(r, 2);
		}
		if (first == 0xfd) {
			return PacketUtil.readInt(r, 3);
		}
		if (first == 0xfe) {
			// The 8 bytes are read as two 4-byte halves; the mask stops the low half from
			// sign-extending into the high one.
			return (PacketUtil.readInt(r, 4) & 0xffffffffL) | ((long) PacketUtil.readInt(r, 4)) << 32;
		}
		// 0xFB (NULL) and 0xFF end up here, so callers that may see NULL test for it first.
		throw new DecodeException("Invalid length prefix " + first + ".");
	}

	private static String readText(ByteReader r, Charset charset) {
		// A length-encoded string: the prefix, then that many bytes, decoded in the given charset.
		return new String(r.readBytes((int) readLength(r)), charset);
	}

	/** The MySQL type code of a DATA_TYPE name; binary[0] tells a BLOB/BINARY/VARBINARY. */
	static int typeFromName(String name, boolean[] binary) {
		// The flag is set from the suffix before the switch, so it holds for BINARY, VARBINARY and
		// every name ending in BLOB, whether or not the switch knows the name.
		binary[0] = name.endsWith("BLOB") || name.endsWith("BINARY");
		// Names must already be upper case, because the match is exact. JSON maps to 251, the
		// LONGTEXT code; unknown names give -1, which getJavaType turns into VARCHAR.
		switch (name) {
		case "DECIMAL": case "NUMERIC": return 246;
		case "TINYINT": case "BOOL": case "BOOLEAN": return 1;
		case "SMALLINT": return 2;
		case "INT": case "INTEGER": return 3;
		case "FLOAT": return 4;
		case "DOUBLE": case "REAL": return 5;
		case "TIMESTAMP": return 7;
		case "BIGINT": return 8;
		case "MEDIUMINT": return 9;
		case "DATE": return 10;
		case "TIME": return 11;
		case "DATETIME": return 12;
		case "YEAR": return 13;
		case "BIT": return 16;
		case "ENUM": return 247;
		case "SET": return 248;
		case "TINYBLOB": case "TINYTEXT": return 249;
		case "MEDIUMBLOB": case "MEDIUMTEXT": return 250;
		case "LONGBLOB": case "LONGTEXT": case "JSON": return 251;
		case "BLOB": case "TEXT": return 252;
		case "VARCHAR": case "VARBINARY": return 253;
		case "CHAR": case "BINARY": return 254;
		case "GEOMETRY": case "POINT": case "LINESTRING": case "POLYGON": case "MULTIPOINT": case "MULTILINESTRING": case "MULTIPOLYGON": case "GEOMETRYCOLLECTION": return 255;
		default: return -1;
		}
	}

	/**
	 * COM_STMT_EXECUTE of a prepared statement, no cursor, one iteration: each value is sent as a
	 * string (MYSQL_TYPE_VAR_STRING), a null one in the NULL bitmap.
	 */
	static void writeExecute(PacketWriter buf, int statementId, ParameterList parameters, int serverCapabilities) {
		// 0x17 is COM_STMT_EXECUTE; the statement id follows as 4 little-endian bytes.
		buf.writeByte(0x17);
		for (int i = 0; i < 4; i++) {
			buf.writeByte(statementId >>> (8 * i));
		}
		// Flags 0 opens no cursor; the iteration count 1 follows as 4 bytes.
		buf.writeByte(0);
		buf.write(new byte[] { 1, 0, 0, 0 });
		int count = (parameters == null) ? 0 : parameters.size();
		// With no parameters the packet ends here, with no NULL bitmap or types.
		if (count == 0) {
			return;
		}
		// One bit per parameter, bit i%8 of byte i/8. Example: 10 parameters with 0 and 9 null
		// give 2 bytes, 0x01 and 0x02.
		byte[] nulls = new byte[(count + 7) / 8];
		for (int i = 0; i < count; i++) {
			if (parameters.get(i).getValue() == null) {
				nulls[i / 8] |= (byte) (1 << (i % 8));
			}
		}
		buf.write(nulls);
		// 1 tells the server that types follow; each type is the byte 253 and a flag byte 0.
		buf.writeByte(1);
		for (int i = 0; i < count; i++) {
			buf.write(new byte[] { (byte) 253, 0 });
		}
		// Null parameters send no value, because the bitmap already marks them; the others go as
		// length-encoded UTF-8 bytes.
		for (int i = 0; i < count; i++) {
			String value = parameters.get(i).getValue();
			if (value != null) {
				byte[] data = value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
				writeLength(buf, data.length);
				buf.write(data);
			}
		}
	}

	/** A length-encoded integer. */
	static void writeLength(PacketWriter buf, long value) {
		int bytes = 0;
		// Values from 251 to 255 cannot be a single byte, since 0xFB to 0xFF are markers. Example:
		// 300 writes 0xFC 0x2C 0x01; 70000 writes 0xFD and then three bytes.
		if (value < 251) {
			buf.writeByte((int) value);
			return;
		} else if (value < 0x10000) {
			buf.writeByte(0xFC);
			bytes = 2;
		} else if (value < 0x1000000) {
			buf.writeByte(0xFD);
			bytes = 3;
		} else {
			buf.writeByte(0xFE);
			// Anything from 0x1000000 up takes the 8-byte form.
			bytes = 8;
		}
		for (int i = 0; i < bytes; i++) {
			buf.writeByte((int) (value >>> (8 * i)));
		}
	}
}
