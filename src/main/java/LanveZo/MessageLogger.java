package LanveZo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes log lines to the file named by the Logfile setting, for messages whose level is at most
 * the Verbosity setting. Without a log file it is silent. When the file grows past
 * MaxLogFileSize it is moved to "name.1" and a new file is started.
 */
class MessageLogger {
	private String logFile;
	private int verbosity = 1;
	private long maxSize = 100L * 1024 * 1024;

	public void setLogFile(String logFile) {
		this.logFile = (logFile == null || logFile.length() == 0) ? null : logFile;
	}

	public void setVerbosity(int verbosity) {
		this.verbosity = verbosity;
	}

	/** A size such as "100MB", "512KB", "1GB" or a plain number of bytes. */
	public void setMaxLogFileSize(String value) {
		if (value == null) {
			return;
		}
		String v = value.trim().toUpperCase();
		long unit = 1;
		if (v.endsWith("KB")) {
			unit = 1024;
		} else if (v.endsWith("MB")) {
			unit = 1024 * 1024;
		} else if (v.endsWith("GB")) {
			unit = 1024L * 1024 * 1024;
		}
		try {
			maxSize = Long.parseLong(v.replaceAll("[A-Z]", "").trim()) * unit;
		} catch (NumberFormatException e) {
			// an unreadable size keeps the current limit
		}
	}

	public boolean isEnabled() {
		return logFile != null;
	}

	public int getLogLevel() {
		return verbosity;
	}

	/** {0}, {1}, ... in the message are filled with args; args it has no place for follow it. */
	public void log(int level, String source, String message, Object... args) {
		if (!isLogged(level)) {
			return;
		}
		String text = ErrorFactory.formatMessage(message, args);
		if (args != null && args.length > 0 && text.equals(message)) {
			StringBuilder b = new StringBuilder(text);
			for (Object arg : args) {
				b.append(arg);
			}
			text = b.toString();
		}
		write(level, source, text);
	}

	public void logValue(int level, String source, String label, int value) {
		if (isLogged(level)) {
			write(level, source, label + value);
		}
	}

	public void logText(int level, String source, String label, String value) {
		if (isLogged(level)) {
			write(level, source, label + value);
		}
	}

	/** Logs len bytes from off as hex; a negative len logs the rest of the array. */
	public void logBytes(int level, String source, byte[] data, int off, int len) {
		if (!isLogged(level) || data == null) {
			return;
		}
		int end = (len < 0) ? data.length : Math.min(data.length, off + len);
		StringBuilder b = new StringBuilder();
		for (int i = off; i < end; i++) {
			b.append(String.format("%02x", data[i] & 0xff));
			b.append((i - off) % 16 == 15 ? '\n' : ' ');
		}
		write(level, source, b.toString().trim());
	}

	private boolean isLogged(int level) {
		return logFile != null && level <= verbosity;
	}

	private synchronized void write(int level, String source, String text) {
		File file = new File(logFile);
		if (file.length() > maxSize) {
			File old = new File(logFile + ".1");
			old.delete();
			file.renameTo(old);
		}
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " [" + level + "] " + source + ": " + text + System.lineSeparator();
		try (OutputStream out = new FileOutputStream(file, true)) {
			out.write(line.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			// logging must never break the connection
		}
	}
}
