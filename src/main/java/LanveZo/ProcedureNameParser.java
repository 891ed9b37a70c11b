package LanveZo;

/**
 * Reads a dotted name of one to three parts from a tokenizer.
 */
public class ProcedureNameParser {
    /**
     * Returns {first, second, name} with the parts right-aligned: "p" gives {null, null, "p"},
     * "db.p" gives {null, "db", "p"} and "c.s.p" gives {"c", "s", "p"}.
     */
    public static String[] parseName(SqlTokenizer lexer) throws Exception {
        String[] read = new String[3];
        int count = 0;
        read[count++] = lexer.read().text;
        while (count < 3 && !lexer.isEnd() && lexer.peek().equals(".")) {
            lexer.read();
            read[count++] = lexer.read().text;
        }
        String[] parts = new String[3];
        System.arraycopy(read, 0, parts, 3 - count, count);
        return parts;
    }
}
