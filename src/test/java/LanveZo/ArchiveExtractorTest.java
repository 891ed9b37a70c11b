/*
 * Tests ZipExtractor using ZIPs built in a temporary folder, a recording Listener and hand-made
 * entry streams. The entry streams can throw an ArchiveException from close() and can report any
 * size from available(). The listener's answer field decides every overwrite and confirm question.
 * Its owner link lets each progress report note whether the extractor was busy during the
 * callback. Failures are checked by the code an ArchiveException carries, through code(). io()
 * turns checked IOExceptions into AssertionErrors, so an unexpected one fails the test instead of
 * passing as the awaited exception.
 */
package LanveZo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArchiveExtractorTest {
    /**
     * JUnit makes a new folder for each test and removes it afterwards, so each test starts with
     * no leftover output files.
     */
    @TempDir
    Path dir;

    /** Handed to the constructor: records the reports (" busy" while owner is busy) and answers every question with answer. */
    static class Listener implements ProgressListener {
        /**
         * Holds "name done percent" lines, with " busy" added when owner reports busy, plus
         * "confirm code" lines from onConfirm.
         */
        final List<String> seen = new ArrayList<>();
        /**
         * Collects every byte handed to onProgress; the streaming test compares it with the entry
         * text.
         */
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        boolean answer;
        ArchiveExtractor owner;

        public void onProgress(byte[] d, String name, long done, int percent) {
            if (d != null) {
                data.write(d, 0, d.length);
            }
            seen.add(name + " " + done + " " + percent + (owner != null && owner.isBusy() ? " busy" : ""));
        }

        public void onOverwrite(String[] name, boolean[] overwrite) {
            // Only slot 0 is written; the one-element array acts as an out parameter.
            overwrite[0] = answer;
        }

        public void onConfirm(String message, int code, int attributes, String name, boolean[] accept) {
            seen.add("confirm " + code);
            accept[0] = answer;
        }

        public void onError(int code, boolean[] ok) {}

        public void onEvent(int id) {}
    }

    /** An entry stream whose close reports closeCode (0: none) and whose available() claims claimed bytes. */
    static InputStream entry(String text, int closeCode, int claimed) {
        // ByteArrayInputStream's reads stay intact, so the extractor sees the real text while
        // available() and close() are set independently of it.
        return new ByteArrayInputStream(text.getBytes()) {
            public int available() {
                return claimed;
            }

            public void close() {
                if (closeCode != 0) {
                    // Throwing at close makes the error appear only after all data has been read,
                    // for example with codes 127 and 9 in the tests.
                    throw new ArchiveException(closeCode, "bad");
                }
            }
        };
    }

    String file(String name) {
        return dir.resolve(name).toString();
    }

    /** Writes a ZIP of name, text pairs, each entry dated 1600000000000 ms; returns its path. */
    String zip(String name, String... entries) throws IOException {
        // The archive is only complete once try-with-resources closes the ZipOutputStream, which
        // then writes the ZIP's central directory.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(file(name)))) {
            // Arguments alternate name, text; an odd count would fail at entries[i + 1].
            for (int i = 0; i < entries.length; i += 2) {
                ZipEntry e = new ZipEntry(entries[i]);
                e.setTime(1600000000000L);
                z.putNextEntry(e);
                z.write(entries[i + 1].getBytes());
            }
        }
        return file(name);
    }

    /**
     * assertThrows fails the test when no ArchiveException is thrown and otherwise returns it, so
     * only its code is compared.
     */
    static int code(Runnable r) {
        return assertThrows(ArchiveException.class, r::run).getCode();
    }

    interface IoCall {
        boolean run() throws IOException;
    }

    /**
     * Adapts an IOException-throwing call into a Runnable for code(). An IOException becomes an
     * AssertionError, which is not an ArchiveException, so assertThrows reports it as the wrong
     * type.
     */
    static boolean io(IoCall c) {
        try {
            return c.run();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void extractWritesEachEntryWithItsDateAppendsAndAsksBeforeOverwriting() throws Exception {
        Listener l = new Listener();
        ZipExtractor x = new ZipExtractor(l);
        l.owner = x;
        l.answer = true;
        // "d/" with empty text is a directory entry; only the file entry gives a progress line, as
        // the single-line list checks.
        String z = zip("z.zip", "d/", "", "d/a.txt", "hello");
        String f = file("out/d/a.txt");
        x.extract(z, file("out"));
        assertEquals("hello", Files.readString(Path.of(f)));
        assertEquals(1600000000000L, new File(f).lastModified());
        // The reported done equals the whole archive's byte length at 100 percent, and " busy"
        // shows isBusy() was true inside the callback.
        assertEquals(List.of("d/a.txt " + new File(z).length() + " 100 busy"), l.seen);
        // The final true appends, so the file becomes "hello" followed by "hello".
        assertTrue(x.extractStream(f, "a.txt", entry("hello", 0, 5), 1600000000000L, 0, true));
        assertEquals("hellohello", Files.readString(Path.of(f)));
        // Declining the overwrite question leaves the appended content untouched.
        l.answer = false;
        x.extract(z, file("out"));
        assertEquals("hellohello", Files.readString(Path.of(f)));
        // The archive holds an entry named like itself and is extracted into its own folder, so
        // the target is the archive being read; this must fail with an IOException.
        assertThrows(IOException.class, () -> x.extract(zip("y.zip", "y.zip", "x"), dir.toString()));
        // After the failed run the busy flag is cleared again.
        assertFalse(x.isBusy());
        // The stream left in zipStream has been closed, so reading it throws.
        assertThrows(IOException.class, x.zipStream::read);
        Listener p = new Listener();
        // p has no owner, so the last token of every line is the percent; a 50000-byte entry gives
        // several reports to check against the 100 ceiling.
        new ZipExtractor(p).extract(zip("p.zip", "p.txt", "z".repeat(50000)), file("p"));
        List<Integer> percents = p.seen.stream().map(s -> Integer.parseInt(s.substring(s.lastIndexOf(' ') + 1))).toList();
        assertTrue(percents.stream().allMatch(v -> v <= 100) && percents.get(percents.size() - 1) >= 90, p.seen.toString());
    }

    @Test
    void crcAndEofErrorsThrowUnlessTheListenerAccepts() {
        // With no listener nobody can accept an error, so each one is thrown.
        ZipExtractor x = new ZipExtractor(null);
        assertEquals(127, code(() -> io(() -> x.extractStream(file("c"), "c", entry("abc", 127, 3), 0L, 0, false))));
        assertEquals(9, code(() -> io(() -> x.extractStream(file("c"), "c", entry("abc", 9, 3), 0L, 0, false))));
        x.checkEof = true;
        // available() claims 10 bytes while only 3 exist; with checkEof set this mismatch gives
        // code 156.
        assertEquals(156, code(() -> io(() -> x.extractStream(file("e"), "e", entry("abc", 0, 10), 0L, 0, false))));
        Listener l = new Listener();
        l.answer = true;
        ZipExtractor y = new ZipExtractor(l);
        y.checkEof = true;
        // Here available() claims 2 of 3 bytes and close throws 127. The accepting listener is
        // asked about both, and the call returns true instead of throwing.
        assertTrue(io(() -> y.extractStream(file("c"), "c", entry("abc", 127, 2), 0L, 0, false)));
        assertTrue(l.seen.containsAll(List.of("confirm 156", "confirm 127")));
    }

    @Test
    void abortDeletesTheFileAndStreamingHandsTheDataToTheListener() throws Exception {
        ZipExtractor x = new ZipExtractor(null);
        // When aborted, the close error 127 does not surface, the call returns true and the
        // partial file is deleted by default.
        x.aborted = true;
        assertTrue(x.extractStream(file("d"), "d", entry("abc", 127, 3), 0L, 0, false));
        assertFalse(new File(file("d")).exists());
        x.config("DeleteOnAbort=false");
        assertTrue(x.extractStream(file("d"), "d", entry("abc", 0, 3), 0L, 0, false));
        assertTrue(new File(file("d")).exists());

        Listener l = new Listener();
        ZipExtractor s = new ZipExtractor(l);
        // An empty path without streaming returns false; once streaming is on the same call
        // succeeds and the bytes go to onProgress.
        assertFalse(s.extractStream("", "e", entry("data", 0, 4), 0L, 0, false));
        s.setStreaming(true);
        assertTrue(s.extractStream("", "e", entry("data", 0, 4), 0L, 0, false));
        assertArrayEquals("data".getBytes(), l.data.toByteArray());
    }

    @Test
    void validateOutputChecksTheTargetAndMakesItsFolders() throws Exception {
        ZipExtractor x = new ZipExtractor(null);
        // Neither an archive path nor streaming is set, so validation fails with code 119.
        assertEquals(119, code(() -> io(x::validateOutput)));
        x.setStreaming(true);
        assertTrue(x.validateOutput());
        String f = file("sub/dir/out.zip");
        x.setArchivePath(f);
        // Validation creates the missing sub/dir folders and the file itself.
        assertTrue(x.validateOutput());
        assertTrue(new File(f).isFile());
        // In state 2 validation, setArchivePath and setStreaming all refuse with code 125.
        x.state = 2;
        assertEquals(125, code(() -> io(x::validateOutput)));
        assertEquals(125, code(() -> x.setArchivePath("y")));
        assertEquals(125, code(() -> x.setStreaming(false)));
    }

    @Test
    void settingsAndStringOptions() throws Exception {
        ZipExtractor x = new ZipExtractor(null);
        x.setCompressionLevel(9);
        // The level is clamped to 0..6: 9 becomes 6 and -3 becomes 0.
        assertEquals(6, x.getCompressionLevel());
        x.setCompressionLevel(-3);
        assertEquals(0, x.getCompressionLevel());
        // Setting names ignore case; a bare name reads the value, while name=value sets it and
        // returns "".
        assertEquals("true", x.config("deleteonabort"));
        // The Encoding value is stored trimmed, but FileHashAlgorithm keeps its leading space, as
        // " SHA1" shows.
        assertEquals("", x.config("Encoding= UTF-8 "));
        assertEquals("UTF-8", x.config("encoding"));
        x.config("fileHashAlgorithm= SHA1");
        assertEquals(" SHA1", x.config("FileHashAlgorithm"));
        x.config("WriteToFile=false");
        // With WriteToFile=false the call still reports success but creates no file.
        assertTrue(x.extractStream(file("w"), "w", entry("abc", 0, 3), 0L, 0, false));
        assertFalse(new File(file("w")).exists());
        // An unknown setting name fails with code 101.
        assertEquals(101, code(() -> x.config("NoSuchSetting=1")));
    }

    @Test
    void pathHelpers() throws Exception {
        ZipExtractor x = new ZipExtractor(null);
        // A drive root keeps its backslash, a top-level Unix name gives "/", either separator ends
        // the parent, and a bare name gives "".
        assertEquals("C:\\", x.getParentDirectory("C:\\x.zip"));
        assertEquals("/", x.getParentDirectory("/a"));
        assertEquals("a/b", x.getParentDirectory("a/b\\c"));
        assertEquals("", x.getParentDirectory("c"));
        assertEquals("c.txt", x.getFileName("a\\b/c.txt"));
        assertEquals("a[1].txt", x.unescapeBrackets("a\\[1\\].txt"));
        // The "C:" drive prefix is dropped and the rest kept.
        assertEquals("dir/f", x.fromPlatformPath("C:dir/f"));
        File hidden = Files.createFile(dir.resolve(".h")).toFile();
        // A file whose name starts with a dot gets 0x02; the temporary folder gets 0x10.
        assertEquals(0x02, x.getFileAttributes(hidden, false));
        assertEquals(0x10, x.computeFileAttributes(dir.toFile(), false, false));
    }
}
