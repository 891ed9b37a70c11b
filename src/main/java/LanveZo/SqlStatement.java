package LanveZo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A parsed statement: the table it writes to, its text split at the "?" parameter
 * markers, and a trailing LIMIT clause kept apart so that it can be replaced.
 */
public class SqlStatement {
    private static final Pattern TRAILING_LIMIT = Pattern.compile("(?is)^(.*?)\\s+LIMIT\\s+(\\d+)(?:\\s*(,|OFFSET)\\s*(\\d+))?$");
    private final QualifiedName objectName;
    private final List<String> parts = new ArrayList<String>();
    private String limit;
    private String offset;

    public SqlStatement(String sql, QualifiedName objectName) {
        this.objectName = objectName;
        String text = sql.trim();
        if (text.endsWith(";")) {
            text = text.substring(0, text.length() - 1).trim();
        }
        Matcher m = TRAILING_LIMIT.matcher(text);
        if (m.matches()) {
            text = m.group(1);
            // LIMIT a, b means offset a and count b; LIMIT a OFFSET b means count a and offset b.
            boolean comma = ",".equals(m.group(3));
            this.limit = comma ? m.group(4) : m.group(2);
            this.offset = comma ? m.group(2) : m.group(4);
        }
        splitAtMarkers(text, this.parts);
    }

    /** The table an INSERT, UPDATE or DELETE writes to, or null. */
    public QualifiedName getObjectName() {
        return this.objectName;
    }

    public QualifiedName getTableName() {
        return this.objectName;
    }

    /**
     * Writes the statement with each parameter marker as the given text and the given limit and
     * offset; a null limit keeps the statement's own clause.
     */
    public String toSql(String marker, SqlLiteral limit, SqlLiteral offset) {
        StringBuilder b = new StringBuilder(this.parts.get(0));
        for (int i = 1; i < this.parts.size(); i++) {
            b.append(marker).append(this.parts.get(i));
        }
        String count = limit != null ? limit.toString() : this.limit;
        String skip = limit != null ? (offset == null ? null : offset.toString()) : this.offset;
        if (count != null) {
            b.append(" LIMIT ").append(count);
            if (skip != null) {
                b.append(" OFFSET ").append(skip);
            }
        }
        return b.toString();
    }

    /**
     * Splits SQL text at the "?" markers that stand outside quotes and comments, and returns the
     * number of markers.
     */
    public static int splitAtMarkers(String sql, List<String> parts) {
        int start = 0;
        int i = 0;
        while (i < sql.length()) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"' || c == '`') {
                for (i++; i < sql.length() && sql.charAt(i) != c; i++) {
                    if (sql.charAt(i) == '\\' && c != '`') {
                        i++;
                    }
                }
            } else if (c == '#' || sql.startsWith("--", i)) {
                int end = sql.indexOf('\n', i);
                i = end < 0 ? sql.length() : end;
            } else if (sql.startsWith("/*", i)) {
                int end = sql.indexOf("*/", i + 2);
                i = end < 0 ? sql.length() : end + 1;
            } else if (c == '?') {
                parts.add(sql.substring(start, i));
                start = i + 1;
            }
            i++;
        }
        parts.add(sql.substring(Math.min(start, sql.length())));
        return parts.size() - 1;
    }
}
