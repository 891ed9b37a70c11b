// Stand-in for the host script engine, which is not part of this project (see README, "Stand-ins").
package LanveZo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A script file; each non-blank line names an operation, run with the context's input.
 */
public class FileExec {

	private final File file;

	public FileExec(File file) {
		this.file = file;
	}

	public void run(OperationContext context) throws ProtocolException {
		final java.util.List<String> lines;
		try {
			lines = Files.readAllLines(this.file.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new ProtocolException("engine", "Cannot read " + this.file + ": " + e.getMessage());
		}
		for (String line : lines) {
			if (line.trim().length() > 0) {
				context.execute(line.trim(), null, null, null, null);
			}
		}
	}
}
