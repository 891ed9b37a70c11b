/*
 * Reads MySQL replies packet by packet through the PacketReader given to init. readResultHeader
 * consumes OK, error or column-count packets, readFields parses column definitions, and next loads
 * each row packet into a reusable RowBuffer. Typed access goes through getObject and convertValue,
 * which turn the row's bytes into strings and hand most conversions to the client's
 * ValueConverter, with their own parsing for dates, times and timestamps. getResultColumns builds
 * column metadata lazily from the parsed definitions. Subclasses can take over row parsing through
 * isPreparedProtocol and parseRowPacket.
 */
package LanveZo;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

/**
 * Forward-only reader over one MySQL response stream. readResultHeader moves state from IDLE to
 * HEADER (OK packet), ERROR (error packet) or ROWS (column set read), and next() reads rows only
 * while in ROWS and not finished.
 */
public class MySqlResultSet implements ResultSetBase, ResultRows, QueryOutcome {

	/**
	 * Values of state. STATE_DONE is only ever returned by readResultHeader and is never stored in
	 * state.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_HEADER = 1;
	private static final int STATE_ERROR = 2;
	private static final int STATE_ROWS = 3;
	private static final int STATE_DONE = 4;

	/**
	 * Passed as a length to PacketUtil readers and compared with RowField.length; a column length
	 * not above this value marks SQL NULL.
	 */
	private static final int NO_VALUE = -1;
	/**
	 * Returned by readResultHeader when a column set is read without a preceding flagged OK
	 * packet; checkMoreResults treats only this value as a new result.
	 */
	private static final int NO_STATE = 0;

	private ValueConverter converter;

	protected ConnectionInfo connection;

	private PacketReader packetReader;
	private int state;

	protected int updateCount;
	protected Object lastInsertId;
	/**
	 * Set by next when it reads the EOF packet, and cleared when a new column set is read; next
	 * returns false while it is set.
	 */
	protected boolean finished;

	private ColumnDefinition[] parameterFields;
	private ColumnDefinition[] fields;

	/**
	 * Mirrors the server's more-results status flag (bit value 8) from OK packets, row EOF packets
	 * and the EOF after column definitions.
	 */
	protected boolean hasMoreResults;
	/**
	 * False until the first readResultHeader call, so that first call reads even though
	 * hasMoreResults starts out false.
	 */
	private boolean started = false;

	/**
	 * Holds the current row packet and its per-column entries; next hands the previous packet back
	 * to the reader before loading another.
	 */
	protected RowBuffer rowBuffer;

	/**
	 * Only stored and cleared in this class; subclasses reach it through getColumnCache and
	 * setColumnCache.
	 */
	private ColumnMetadata[] columnCache;
	/**
	 * Built lazily by getResultColumns and cleared whenever a new column set is read. getObject
	 * and getObjectByName index into it, so it must be built before they are called.
	 */
	private ColumnMetadata[] resultColumns;

	private Protocol protocol;

	private int fetchRow = -1;

	/**
	 * True when a flagged OK packet came before the column set; readResultHeader then builds the
	 * metadata and reads the first row itself.
	 */
	private boolean inResultSet;

	/**
	 * Number of packets the reader already holds, minus one, taken right after the column
	 * definitions are read.
	 */
	private int rowTotal;
	/**
	 * When set, all-zero dates, times and timestamps are returned as null instead of being parsed.
	 */
	private boolean zeroDateToNull;

	private MySqlClientConnection client;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * There is no connection or reader until init is called, so no packet can be read before that.
	 * converter stays null without a client connection, and convertValue needs it for most target types.
	 */
	public MySqlResultSet(Protocol protocol, MySqlClientConnection client) {

		// init with nulls leaves empty field arrays and a fresh RowBuffer, so getFieldCount and
		// close work before any reply is read.
		this.init(null, null);
		this.protocol = protocol;
		this.client = client;

		if (client != null)
			this.converter = this.client.getConverter();
		else
			this.converter = null;

		this.inResultSet = false;
		this.finished = false;
		this.zeroDateToNull = false;

	}

	@Override
	public boolean moveToPrevious() throws Exception {
		throw new DataContextException("MySqlResult", "Moving previous is not supported by current cursor.");
	}

	@Override
	public boolean next() throws Exception {

		// Outside the row state, or after EOF, only the last row's packet is released and no
		// packet is read.
		if (finished || state != STATE_ROWS) {
			if (rowBuffer != null && rowBuffer.buffer != null)
				packetReader.releasePacket(rowBuffer.buffer);
			return false;
		}

		int fieldCount = fields.length;
		if (fieldCount > 0) {
			if (rowBuffer.buffer != null)
				packetReader.releasePacket(rowBuffer.buffer);

			// Cleared before reading, so that a read or decode that throws leaves no released
			// packet referenced as the current row.
			rowBuffer.buffer = null;
			byte[] packet = packetReader.readPacket(true);
			int length = (packet == null) ? 0 : PacketCodec.getPacketLength(packet);

			try {
				int packetType = PacketUtil.readPacketType(packet, length);

				// EOF
				if (packetType == 254) {
					// The EOF's more-results flag decides whether checkMoreResults may read
					// another result header.
					EofPacket eofPacket = new EofPacket();
					PacketUtil.readInto(packet, NO_VALUE, eofPacket);
					// more results flag
					hasMoreResults = eofPacket.hasStatusFlag((short) 8);
					finished = true;
					return false;
				}

				// A subclass answering true from isPreparedProtocol handles rows whose first byte
				// is 0 itself; its parseRowPacket result is returned without filling rowBuffer
				// here.
				if (packetType == 0 && this.isPreparedProtocol())
					return this.parseRowPacket(packet);

				// Error packet
				if (packetType == 255) {
					ErrorPacket errorMessage = PacketCodec.parseError(new ByteReader(packet), connection.getClientFlags(), connection.getCharset());
					// Error code 1053 is raised as ServerErrorException with the server's text;
					// any other code is raised as DataContextException.
					if (errorMessage.getErrorCode() == 1053)
						throw new ServerErrorException("QueryResult", errorMessage.getServerMessage());
					else
						throw new DataContextException("QueryResult", errorMessage.getMessage());
				}

				// Row data
				this.setRowPacket(packet);

				// Decodes the packet's fieldCount column values into rowBuffer's per-column
				// entries; convertValue later reads their offset and length.
				PacketCodec.fillRow(rowBuffer, packet, fieldCount);

			} catch (DecodeException ex) {
				ErrorBuilder eb = new ErrorBuilder();
				eb.setMessage(ErrorFactory.formatMessage("Invalid row packet."));
				eb.setDetails(ExceptionMessages.format(ex));
				throw new DataContextException("QueryResult", eb.build());
			}
		}

		// True whenever a row packet was stored in the buffer.
		return rowBuffer.buffer != null;

	}

	/**
	 * Hook for alternative row handling; this class always answers false, so every row goes
	 * through setRowPacket and fillRow.
	 */
	protected boolean isPreparedProtocol() {
		return false;
	}

	/**
	 * Reached only when isPreparedProtocol is true; this default reports no row.
	 */
	protected boolean parseRowPacket(byte[] packet) throws Exception {
		return false;
	}

	@Override
	public boolean absolute(int row) throws Exception {
		throw new DataContextException("MySqlResult", "Moving absolute is not supported by current cursor.");
	}

	@Override
	public void close() throws Exception {

		// Remaining rows are read and discarded before the reader is closed. Any exception while
		// draining is swallowed, so close still goes on to close the reader and the client.
		try {
			while (this.next())
			{
				continue;
			}
		
		} catch (Exception e) {}

		if (this.packetReader != null)
		{
		    this.packetReader.close();
		}

		if (this.client != null) {
			// A forward-only connection is closed along with its result. Otherwise only cursor
			// fetch is switched off and the connection stays open.
			if (this.client.isForwardOnly()) {
				this.client.close();
				this.client = null;

			} else if (this.client.isCursorFetch()) {
				this.client.setCursorFetch(false);
			}
		}

		// reset empties state, counts and arrays, but leaves hasMoreResults, started and the
		// reader reference as they are.
		this.reset();

	}

	@Override
	public ColumnMetadata[] getResultColumns() throws Exception {

		// Built once per column set from fields; readResultHeader clears it whenever new
		// definitions are read.
		if (resultColumns == null) {

			int columnCount = this.getFieldCount();
			this.resultColumns = new ResultColumnImpl[columnCount];

			Hashtable columnHt = new Hashtable();
			ColumnDefinition field;
			for (int i = 0; i < columnCount; i++) {
				field = this.fields[i];
				this.resultColumns[i] = this.buildColumn(columnHt, i, field);
			}
		}

		return this.resultColumns;

	}

	public Object getObjectByName(String name) throws Exception {
		
		// Works only in the row state. The first column whose name matches case-insensitively
		// wins, so with duplicate names the earlier column is returned; any other state, or no
		// match, throws.
		if (this.state == STATE_ROWS) {
			ColumnMetadata col;
			for (int i = 0; i < this.resultColumns.length; i++) {
			    
				col = this.resultColumns[i];
				if (name.equalsIgnoreCase(col.getName()))
					return this.getObjectValue(i, col.getTypeCode());
			}
		}
		throw ErrorFactory.createError("QueryResult", "The column '{0}' cannot be found in result.", new Object[] { name });
	}

	@Override
	public Object getObject(int index) throws Exception {
		// The column's own type code picks the conversion, which relies on getResultColumns having
		// run for this column set.
		return this.getObjectValue(index, this.resultColumns[index].getTypeCode());
	}

	@Override
	public Object getObjectValue(int index, int targetType) throws Exception {
		return this.getValueAt(index, targetType);
	}


	public Protocol getProtocol() {
		return protocol;
	}

	@Override
	public int getFieldCount() {
		return fields == null ? 0 : fields.length;
	}

	public int getParameterCount() {
		return parameterFields == null ? 0 : parameterFields.length;
	}

	public ColumnDefinition[] getFields() {
		return fields;
	}

	public ColumnDefinition[] getParameters() {
		return parameterFields;
	}

	public void setFetchRow(int fetchRow) {
		this.fetchRow = fetchRow;
	}

	public int getFetchRow() {
		return this.fetchRow;
	}

	@Override
	public int getUpdateCount() {
		return updateCount;
	}

	@Override
	public void addListener(ResultEvent listener) {
	}

	public Object getLastInsertId() {
		return lastInsertId;
	}

	/**
	 * Binds the connection and packet reader and clears per-reply state. It must be called with a
	 * live connection before readResultHeader, because parsing uses the connection's client flags
	 * and charset.
	 */
	public void init(ConnectionInfo connection, PacketReader packetReader) {
		this.connection = connection;
		this.packetReader = packetReader;
		state = STATE_IDLE;
		started = false;

		hasMoreResults = false;

		updateCount = 0;
		lastInsertId = null;

		// Empty arrays instead of null let the count methods and index checks work before any
		// definitions are read.
		parameterFields = new ColumnDefinition[0];
		fields = new ColumnDefinition[0];

		rowBuffer = new RowBuffer();

		rowTotal = 0;

		columnCache = null;
	}

	private void reset() {
		this.state = STATE_IDLE;

		this.lastInsertId = null;
		this.updateCount = 0;

		this.parameterFields = new ColumnDefinition[0];
		this.fields = new ColumnDefinition[0];

		this.rowBuffer = new RowBuffer();

		this.rowTotal = 0;

		this.columnCache = null;
	}

	/**
	 * True when the last header read ended on an OK packet, that is, a statement without a column
	 * set.
	 */
	public boolean hasOkResult() {
		return state == STATE_HEADER;
	}

	public boolean hasErrorResult() {
		// An error packet leaves state at STATE_ERROR.
		return state == STATE_ERROR;
	}

	/**
	 * Out-of-range indexes, including negative ones, return null instead of throwing.
	 */
	public ColumnDefinition getParameterField(int index) throws DataContextException {
		if (index > -1 && index < this.parameterFields.length)
			return this.parameterFields[index];
		else
			return null;
	}

	public ColumnDefinition getField(int index) throws DataContextException {
		if (index > -1) {
			if (this.fields != null && index < this.fields.length)
				return this.fields[index];
		}
		return null;
	}

	@Override
	public boolean checkMoreResults() throws DataContextException {
		// Discards the rest of the current rows, then reads another header only if the server
		// flagged more results. The result is true only when that header begins a column set
		// (NO_STATE). Any failure, including a server error, is rethrown as DataContextException.
		try {
			while (next()) {

			}

			return hasMoreResults && readResultHeader() == NO_STATE;

		} catch (Exception ex) {
			throw new DataContextException("", ExceptionMessages.format(ex));
		}

	}

	@Override
	public boolean isUpdatable() {
		return false;
	}

	public boolean isInResultSet() {
		return inResultSet;
	}

	/**
	 * Reads the next packet and decodes an integer from it, using the whole packet length.
	 */
	public int readUpdateCount() throws Exception {
		byte[] packet = packetReader.readPacket(true, true);
		int length = (packet == null) ? 0 : packet.length;
		return PacketUtil.readIntValue(packet, length);
	}

	public int readResultHeader() throws Exception {

		// Once a call has run and no further results were flagged, later calls return -1 without
		// reading.
		if (started && !hasMoreResults)
			return -1;

		started = true;

		state = STATE_IDLE;
		inResultSet = false;

		byte[] packet = null;
		int type = -1;

		// OK packets are consumed in a loop while each carries the more-results flag, and each one
		// overwrites the update count and insert id. An OK without the flag returns STATE_HEADER
		// at once.
		do {
			packet = packetReader.readPacket(true);
			type = PacketUtil.readIntValue(packet, NO_VALUE);

			// OK result
			if (type == 0) {
				ResultPacketInfo rs = PacketCodec.parseResultHeader(new ByteReader(packet), connection.getClientFlags(), connection.getCharset());
				state = STATE_HEADER;
				updateCount = rs.getUpdateCount();

				// An insert id of 0 or below is reported as null; for example, 0 gives null and 42
				// gives Integer 42.
				int insertId = rs.getInsertId();
				if (insertId > 0)
					lastInsertId = insertId;
				else
					lastInsertId = null;
				// more results flag
				hasMoreResults = rs.hasStatusFlag((short) 8);

				if (hasMoreResults == false)
					return state;

				// Marks that the column set following this OK is part of a multi-result reply.
				inResultSet = true;
			}

		} while (type == 0);

		// Error result
		if (type == 255) {
			// An error result is recorded as STATE_ERROR. Error 1053 leaves hasMoreResults as it
			// was, while every other code clears it.
			state = STATE_ERROR;

			ErrorPacket errorMessage = null;

			try {
				errorMessage = PacketCodec.parseError(new ByteReader(packet), connection.getClientFlags(), connection.getCharset());
				if (errorMessage.getErrorCode() == 1053)
					throw new ServerErrorException("QueryResult", errorMessage.getServerMessage());
			} catch (DecodeException ex) {
				throw new DataContextException("QueryResult", ExceptionMessages.format(ex));
			}

			hasMoreResults = false;
			throw new DataContextException("QueryResult", errorMessage.getMessage());

		} else if (type == 251) {

			// The more-results flag is cleared before the unsupported-packet error is thrown.
			hasMoreResults = false;
			throw ErrorFactory.createError("QueryResult", "The packet '{0}' is not supported.", new Object[] { "Protocol::LOCAL_INFILE_Data" });

		} else if (type > 0) {

			// Any other positive value is the column count; for example, 3 reads three definition
			// packets plus their EOF.
			this.fields = this.readFields(type);

			rowBuffer.clear();

			// Cleared so that getResultColumns rebuilds the metadata for the new fields.
			this.resultColumns = null;

			state = STATE_ROWS;
			this.rowTotal = this.packetReader.getPackets().size() - 1;

			finished = false;

			// After a flagged OK, the method builds the metadata and reads the first row itself.
			// It returns STATE_DONE after onFinish if a row arrived, and -1 if the set is empty.
			// Otherwise it returns NO_STATE and the caller reads rows with next.
			if (inResultSet) {

				this.resultColumns = this.getResultColumns();

				if (this.next()) {
					this.onFinish();
					return STATE_DONE;
				} else
					return -1;

			} else
				return NO_STATE;

		}

		// Only negative values reach this point, since 0 loops and every positive value is handled
		// above.
		throw ErrorFactory.createError("QueryResult", "Invalid column count.", new Object[0]);

	}

	@Override
	public int getRowTotal() {
		return this.rowTotal;
	}

	/**
	 * Parameter definitions are read before column definitions, matching their order on the
	 * stream; each readFields call also consumes its own EOF when its count is positive.
	 */
	public void setColumns(int parameterCount, int fieldCount) throws Exception {
		parameterFields = readFields(parameterCount);
		fields = readFields(fieldCount);
		rowBuffer.clear();
	}

	public void setZeroDateToNull(boolean zeroDateToNull) {
		this.zeroDateToNull = zeroDateToNull;
	}

	protected void onFinish() {

	}

	/**
	 * Maps one column definition to metadata. With PacketUtil.useOriginalNames, the definition's
	 * schema name goes into the table slot and schema is null; otherwise it becomes the schema and
	 * the table is empty.
	 */
	private ResultColumnImpl buildColumn(Hashtable columnHt, int position, ColumnDefinition field) throws Exception {

		String schema;
		String table;

		String dbName = field.schemaName;

		if (PacketUtil.useOriginalNames) {
			schema = null;
			table = dbName;
		} else {
			schema = dbName;
			table = "";
		}

		String column = field.columnName;
		String refTable = field.originalTable;

		String alias = field.columnLabel;
		String refColumn = field.originalName;
		// An empty label falls back to the original column name.
		if (StringUtil.isNullOrEmpty(alias))
			alias = refColumn;

		CharsetInfo encodingInfo = field.getCharset();

		int type = PacketCodec.getJavaType(field.type, field.length, field.isUnsigned(), field.isBinary());
		int length = field.length;
		byte scale = 0;
		int precision;
		// length, precision and scale by MySQL column type code
		switch (field.type) {
		case 0:
		// Precision drops by one for a sign when the column is signed, and by one for a point when
		// it has decimals; for example, length 12, signed, with 2 decimals gives precision 10 and
		// scale 2.
		case 246: {
			precision = length;
			if (!field.isUnsigned())
				precision--;
			if (field.decimals > 0)
				precision--;
			scale = field.decimals;
			break;
		}
		// Integer codes use fixed digit widths plus one place for a sign: here 3 unsigned or 4
		// signed. Codes 2, 3, 8 and 9 use 5, 10, 19 and 7 in the same way.
		case 1: {
			scale = 0;
			length = 3;
			if (!field.isUnsigned())
				length++;
			precision = length;
			break;
		}
		case 2: {
			scale = 0;
			length = 5;
			if (!field.isUnsigned())
				length++;
			precision = length;
			break;
		}
		case 3: {
			scale = 0;
			length = 10;
			if (!field.isUnsigned())
				length++;
			precision = length;
			break;
		}
		case 4:
		case 5: {
			precision = length;
			scale = field.decimals;
			break;
		}
		case 7:
		case 10:
		case 11:
		case 12:
		case 13:
		case 17:
		case 18:
		case 19: {
			precision = length;
			scale = 0;
			break;
		}
		case 8: {
			scale = 0;
			length = 19;
			if (!field.isUnsigned())
				length++;
			precision = length;
			break;
		}
		case 9: {
			scale = 0;
			length = 7;
			if (!field.isUnsigned())
				length++;
			precision = length;
			break;
		}
		case 15:
		case 247:
		case 248:
		case 253:
		case 254: {
			// The reported length is in bytes, so dividing by the charset's maximum bytes per
			// character gives characters; for example, 40 bytes at 4 bytes per character gives 10.
			length /= encodingInfo.getMaxBytesPerChar();
			precision = length;
			break;
		}
		case 16: {
			precision = length;
			scale = 0;
			break;
		}
		case 249:
		case 250:
		case 251: {
			// A negative length is treated as unbounded and becomes Integer.MAX_VALUE.
			if (length < 0)
				length = Integer.MAX_VALUE;
			precision = length;
			scale = 0;
			break;
		}
		case 252: {
			if (length < 0)
				length = Integer.MAX_VALUE;
			// Only non-binary data is converted from bytes to characters; binary data keeps its
			// byte length as precision.
			if (!field.isBinary() && !field.isBinaryCharset()) {
				length /= encodingInfo.getMaxBytesPerChar();
				precision = length;
			} else
				precision = length;
			scale = 0;
			break;
		}
		case 255: {
			// Fixed metadata for this code: length and precision 25, scale -1.
			length = 25;
			precision = 25;
			scale = -1;
			break;
		}
		default:
			precision = length;
			scale = 0;
		}

		// Extended properties form a flat list of pairs, with each name followed directly by its
		// value.
		List extendedProperties = new ArrayList();
		
		String sysType = PacketCodec.getSqlTypeName(field.type, field.length, field.isUnsigned(), field.isBinary());

		extendedProperties.add("SystemDataType");
		extendedProperties.add(sysType);

		extendedProperties.add("IsUnsigned");
		extendedProperties.add(field.isUnsigned() ? "true" : "false");

		extendedProperties.add("ProviderType");
		extendedProperties.add(field.getProviderType() + "");

		boolean nullable = field.isNullable();
		boolean autoIncrement = field.isAutoIncrement();
		boolean unique = field.isUnique();

		return new ResultColumnImpl(position, schema, table, column, refTable, alias, refColumn, type, 0, length, precision, scale, false,
				false, false, nullable, autoIncrement, unique, autoIncrement, null, null, extendedProperties);

	}

	/**
	 * Subclasses can override this to read from another row store; here the value comes from the
	 * current rowBuffer.
	 */
	protected Object getValueAt(int index, int targetType) throws Exception {
		return this.convertValue(this.rowBuffer, index, targetType);
	}

	/**
	 * Non-binary targets first decode the column's bytes as a string in its charset. A BIT column
	 * instead becomes the decimal text of its bytes read as a number. A datetime or timestamp
	 * column is kept as text only for VARCHAR targets, because the date targets parse its raw
	 * bytes instead.
	 */
	protected Object convertValue(RowBuffer rowData, int index, int targetType) throws Exception {

		String str = null;
		RowField field = rowData.fields[index];

		boolean binary = (targetType == Types.BINARY || targetType == Types.BLOB || targetType == Types.VARBINARY || targetType == Types.LONGVARBINARY) ? true : false;

		if (binary == false) {
			// A length not above NO_VALUE is SQL NULL and returns null. The exception is datetime
			// and timestamp columns, which go on to the switch with no string; for DATE and
			// TIMESTAMP targets parseTimestamp then returns null.
			if (field.length > NO_VALUE) {
				// BIT column
				if (16 == field.type)
					str = "" + ConvertUtil.bytesToLong(rowData.buffer, field.offset, field.length);
				// DATETIME or TIMESTAMP column
				else if (12 == field.type || 7 == field.type) {
					if (targetType == Types.VARCHAR)
						str = new String(rowData.buffer, field.offset, field.length, field.charsetName);
					else
						str = null;

				} else
					str = new String(rowData.buffer, field.offset, field.length, field.charsetName);
			} else
				str = null;

			if (str == null) {
				if (12 == field.type || 7 == field.type) {
				} else
					return null;
			}

		} else {
			// Binary targets skip string decoding; a negative length is SQL NULL.
			if (field.length < 0)
				return null;
		}

		int scale = -1;
		byte[] val;

		switch (targetType) {

		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.FLOAT:
		case Types.DOUBLE: {
			// Decimal and floating-point targets take their scale from the column's declared
			// decimals; every other target keeps -1.
			scale = getField(index).decimals;
			break;
		}

		case Types.BLOB:
		case Types.LONGVARBINARY:
		case Types.BINARY: {
			// Copies exactly the column's bytes, so the returned array does not share the row
			// buffer.
			val = new byte[field.length];
			System.arraycopy(rowData.buffer, field.offset, val, 0, field.length);
			return val;
		}

		case Types.VARBINARY: {
			int newLength = field.length;
			// For a BIT column only ceil(precision / 8) bytes are copied; for example, precision
			// 12 copies 2 bytes.
			if (16 == field.type)
				newLength = (int) Math.ceil(resultColumns[index].getPrecision() / 8.0);

			val = new byte[newLength];
			System.arraycopy(rowData.buffer, field.offset, val, 0, newLength);
			return val;
		}

		case Types.TIME: {

			// With zeroDateToNull set, a null or all-zero string gives null; otherwise parseTime
			// handles the text.
			if (this.zeroDateToNull && this.isZeroDate(str, field.type))
				return null;
			else
				return parseTime(str);

		}

		case Types.DATE: {
			// Datetime and timestamp columns are parsed from raw bytes, code 13 as a year with the
			// yyyy pattern, and code 10 as YYYY-MM-DD. A parse failure for code 10, or any other
			// column type, breaks out to the converter.
			if (12 == field.type || 7 == field.type) {
				return parseTimestamp(field, rowData);
			} else if (13 == field.type) {
				return DateFormatter.parse(str, "yyyy");
			} else if (10 == field.type) {
				try {
					return this.zeroDateToNull && this.isZeroDate(str, field.type) ? null : parseDate(str);
				} catch (Exception e) {
				}
			}

			break;
		}

		case Types.TIMESTAMP: {

			if (12 == field.type || 7 == field.type) {
				return parseTimestamp(field, rowData);
			} else if (10 == field.type) {
				try {
					return this.zeroDateToNull && this.isZeroDate(str, field.type) ? null : parseDate(str);
				} catch (Exception e) {
				}
			}

			break;
		}

		case Types.BOOLEAN: {

			try {
				// If the converter fails, any non-null string counts as true and null counts as
				// false.
				return converter.convert(str, targetType, scale);
			} catch (Exception e) {
			}
			return (str != null);
		}
		case Types.BIT: {

			// A BIT target is converted as BOOLEAN with scale 0.
			return converter.convert(str, Types.BOOLEAN, 0);
		}
		}
		// All other targets, and date cases not handled above, go to the client's converter with
		// the scale chosen above.
		return converter.convert(str, targetType, scale);

	}

	protected ColumnMetadata[] getColumnCache() {
		return this.columnCache;
	}

	protected void setColumnCache(ColumnMetadata[] columnCache) {
		this.columnCache = columnCache;
	}

	/***************************************************************************
	 * Parses a time string "HH:MM:SS" with an optional fraction after the last
	 * '.'; hours of 24 or more are carried over into days.
	 * 
	 * @param strValue string format for time "HH:MM:SS"
	 * 
	 * @return the parsed value, or null for a null string
	 */

	private static Object parseTime(String strValue) throws Exception {
		int hour = 0;
		int minute = 0;
		int second = 0;
		int millisecond = 0;
		int period = -1;

		int day = 0;
		if (strValue == null)
			return null;

		try {

			int length = strValue.length();
			int pointIndex = strValue.lastIndexOf('.');
			// The fraction branch needs a '.' that is neither first nor last; for example,
			// "12:34:56.7" pads "7" to "700", giving 700 milliseconds with hour 12, minute 34 and
			// second 56.
			if (pointIndex > 0 & pointIndex < length - 1) {
				// the fraction has 1 to 6 digits; its first three are the milliseconds
				millisecond = Integer.parseInt((strValue.substring(pointIndex + 1) + "00").substring(0, 3));
				second = Integer.parseInt(strValue.substring(pointIndex - 2, pointIndex));
				minute = Integer.parseInt(strValue.substring(pointIndex - 5, pointIndex - 3));
				hour = Integer.parseInt(strValue.substring(0, pointIndex - 6));

			} else {
				// Seconds and minutes sit at fixed places from the end, and everything before them
				// is the hour, so hours may have more than two digits; for example, "838:59:59"
				// gives hour 838.
				second = Integer.parseInt(strValue.substring(length - 2));
				minute = Integer.parseInt(strValue.substring(length - 5, length - 3));
				hour = Integer.parseInt(strValue.substring(0, length - 6));
			}

			// A negative hour makes the other fields negative too, so "-01:30:00" means minus one
			// hour and thirty minutes.
			if (hour < 0) {
				minute = -minute;
				second = -second;
				millisecond = -millisecond;
			}

			// For example, 838 hours becomes 34 days and 22 hours, and the days are added to the
			// 1970-01-01 base.
			if (hour >= 24) {
				day = hour / 24;
				hour %= 24;
			}

			DateFormatter dat;

			if (pointIndex > 0)
				dat = new DateFormatter(1970, 1, 1, hour, minute, second, millisecond);
			else
				dat = new DateFormatter(1970, 1, 1, hour, minute, second);

			if (day > 0)
				dat.addDays(day);

			return dat;

		} catch (Exception ex) {

		}

		// Any parse or index failure, such as a string too short for the fixed positions, ends in
		// this error.
		throw ErrorFactory.createError("Parse", "The data format of the value '{0}' is invalid for type '{1}'.", new Object[] { strValue, "Time" });
	}

	/***************************************************************************
	 * Parses a date string.
	 * 
	 * @param strValue string format for Date "YYYY-MM-DD"
	 * 
	 * @return the parsed value
	 * 
	 */
	private static DateFormatter parseDate(String strValue) throws Exception {
		try {
			// Fields are read at fixed positions 0-3, 5-6 and 8-9; the separators are not checked,
			// and any text after position 10 is ignored.
			int year = Integer.parseInt(strValue.substring(0, 4));
			int month = Integer.parseInt(strValue.substring(5, 7));
			int day = Integer.parseInt(strValue.substring(8, 10));
			return new DateFormatter(year, month, day);

		} catch (Exception ex) {

		}

		throw ErrorFactory.createError("Parse", "The data format of the value '{0}' is invalid for type '{1}'.", new Object[] { strValue, "Date" });
	}

	/**
	 * Reads columnCount definition packets, attaching to each the charset looked up by its index.
	 * When the count is positive it then reads the following EOF, whose more-results flag
	 * overwrites hasMoreResults.
	 */
	private ColumnDefinition[] readFields(int columnCount) throws Exception {

		List fs = new ArrayList();
		byte[] packet;
		ColumnDefinition field;
		Charset charset = connection.getCharset();
		for (int i = 0; i < columnCount; i++) {
			packet = packetReader.readPacket(true);
			// A missing or empty packet means the server stopped before all definitions arrived.
			if (((packet == null) ? 0 : packet.length) == 0)
				throw ErrorFactory.createError("QueryResult", "No expected response packet from server.", new Object[0]);

			try {
				field = PacketCodec.parseColumnDefinition(new ByteReader(packet), charset, false);
				field.setCharset(connection.getCharsetByIndex(field.charsetIndex));

			} catch (DecodeException ex) {
				throw new DataContextException("QueryResult", ExceptionMessages.format(ex));
			}

			fs.add(field);
		}

		// EOF packet after the column definitions
		if (columnCount > 0) {
			EofPacket eofPacket;
			try {
				packet = packetReader.readPacket(true);
				int length = (packet == null) ? 0 : packet.length;
				eofPacket = new EofPacket();
				PacketUtil.readInto(packet, length, eofPacket);
				// more results flag
				hasMoreResults = (eofPacket.getStatusFlags() & 8) > 0;
			} catch (DecodeException ex) {
				throw new DataContextException("QueryResult", ExceptionMessages.format(ex));
			}
		}

		return (ColumnDefinition[]) fs.toArray(new ColumnDefinition[fs.size()]);
	}

	private void setRowPacket(byte[] packet) throws Exception {
		rowBuffer.buffer = packet;
		// Per-column types and charset names are set only when rowBuffer reports that it needs
		// them, not for every row.
		if (rowBuffer.needsFieldSetup()) {
			rowBuffer.setFieldCount(fields.length);
			Charset charset = this.connection.getCharset();
			for (int i = 0; i < fields.length; i++) {
				ColumnDefinition field = fields[i];
				RowField row = rowBuffer.fields[i];
				row.type = field.type;
				CharsetInfo columnCharset = field.getCharset();
				// A column without its own charset falls back to the Java name of the connection's
				// charset.
				if (columnCharset == null)
					row.charsetName = charset.name();
				else {
					row.charsetName = columnCharset.getJavaEncoding();
				}
			}
		}
	}

	private byte[] toFixedBytes(String numText, int length) {
		byte[] buffer = new byte[length];
		byte[] content = new BigInteger(numText).toByteArray();
		if (content.length <= length) {
			int offset = length - content.length;
			System.arraycopy(content, 0, buffer, offset, content.length);
		}

		return buffer;
	}

	/**
	 * Compares the string with the all-zero text for the column type; for example, code 10 with
	 * "0000-00-00" is zero. A null string always counts as zero, and a type without zero text is
	 * never zero for a non-null string.
	 */
	private boolean isZeroDate(final String strValue, int mysqlType) {

		String defaultValue = null;

		switch (mysqlType) {
		case 7:
		case 12:
		case 17:
		case 18: {
			defaultValue = "0000-00-00 00:00:00";
			break;
		}
		case 10: {
			defaultValue = "0000-00-00";
			break;
		}
		case 11:
		case 19: {
			defaultValue = "00:00:00";
			break;
		}
		case 13: {
			defaultValue = "0000";
			break;
		}
		}

		if (strValue != null && (defaultValue == null || strValue.equalsIgnoreCase(defaultValue) == false)) {
			return false;
		}

		return true;

	}

	private DateFormatter parseTimestamp(RowField col, RowBuffer rowData) throws Exception {
		// Accepts lengths 19 to 26, or 29, laid out as "YYYY-MM-DD hh:mm:ss" with an optional
		// fraction after position 19. A negative length is SQL NULL and returns null.
		if (col.length >= 19 && (col.length <= 26 || col.length == 29)) {
			if (col.length == 19 || (rowData.buffer[col.offset + 19] == '.' && col.length >= 21)) {
				// YYYY-MM-DD hh:mm:ss
				if (rowData.buffer[col.offset + 4] != '-' || rowData.buffer[col.offset + 7] != '-' || rowData.buffer[col.offset + 10] != ' '
						|| rowData.buffer[col.offset + 13] != ':' || rowData.buffer[col.offset + 16] != ':') {
					throw new Exception("Invalid format for type TIMESTAMP, " + new String(rowData.buffer, col.offset, col.length));

				}

				int year = Integer.parseInt(new String(rowData.buffer, col.offset, 4));
				int month = Integer.parseInt(new String(rowData.buffer, col.offset + 5, 2));
				int day = Integer.parseInt(new String(rowData.buffer, col.offset + 8, 2));
				int hour = Integer.parseInt(new String(rowData.buffer, col.offset + 11, 2));
				int minute = Integer.parseInt(new String(rowData.buffer, col.offset + 14, 2));
				int second = Integer.parseInt(new String(rowData.buffer, col.offset + 17, 2));
				
				// With zeroDateToNull set, an all-zero date and time returns null before the
				// fraction is read.
				if (this.zeroDateToNull && year == 0 && month == 0 && day == 0 && hour == 0 && minute == 0 && second == 0)
					return null;

				// A fraction of up to six digits is scaled to nanoseconds; for example, length 23
				// has 3 digits, so "123" times 10^6 gives 123000000. Length 29 carries nine
				// digits, which are used as they are.
				int nanosecond;
				if (col.length == 29)
					nanosecond = Integer.parseInt(new String(rowData.buffer, col.offset + 20, col.length - 20));
				else
					nanosecond = (col.length == 19) ? 0 : Integer.parseInt(new String(rowData.buffer, col.offset + 20, col.length - 20))
							*(int)Math.pow(10, 9 - (col.length - 20));
			

				// The fields are set on the connection's calendar, so its time zone decides the
				// instant; setNanos then replaces whatever sub-second part the calendar left.
				Calendar calendar = connection.getCalendar();
				calendar.set(year, month - 1, day, hour, minute, second);
				Timestamp ts = new Timestamp(calendar.getTimeInMillis());
				ts.setNanos(nanosecond);
				return new DateFormatter(ts);

			} else
				throw new Exception("Invalid format for type TIMESTAMP, " + new String(col.data, col.offset, col.length));

		} else if (col.length >= 0)
			throw new Exception("Invalid length for type TIMESTAMP, " + new String(rowData.buffer, col.offset, col.length));
		else
			return null;
	}


	/** True while rows or further results of this reply are still to be read. */
	boolean isReading() {
		return (state == STATE_ROWS && !finished) || hasMoreResults;
	}
}
