/*
 * Runs ImapClient against a live Dovecot server whose host, ports, users, password and certificate
 * come from TestSettings. A JVM-wide SSLContext trusting that certificate is installed once before
 * any test. Each test uses a fresh mailbox named from System.nanoTime, created and selected by
 * open(). The AfterEach hook deletes it from INBOX. The Events listener records trace lines and
 * callbacks in synchronized lists and releases a latch on an IDLE EXISTS line. Most checks combine
 * client getters with those recorded events.
 */
package LanveZo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ImapClient against Dovecot as .ci/run starts it (TestSettings.IMAP_*). */
class ImapClientTest {
    /**
     * Bytes sent base64-encoded as the attachment and compared byte for byte after decoding.
     */
    static final byte[] PDF = {37, 80, 68, 70, 0, (byte) 0xff, 10, 13, 1, 2, 3};

    /** Records the events of a client. */
    static class Events implements ImapListener {
        /**
         * The lists are synchronized and a latch is used because IDLE lines are awaited while the
         * test thread blocks, so callbacks may come from another thread.
         */
        final List<String> trace = Collections.synchronizedList(new ArrayList<>());
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch idleExists = new CountDownLatch(1);

        @Override public void onTrace(int dir, String text) { trace.add(dir + " " + text); }
        @Override public void onMailboxList(String name, String delim, String flags) { events.add("list " + name); }
        @Override public void onAcl(String box, String id, String rights) { events.add("acl " + id + " " + rights); }
        @Override public void onMessageInfo(String uid, String subj, String date, String from, String flags, long size) {
            events.add("info " + subj);
        }
        /**
         * Only lines ending in EXISTS release the latch; stop is left alone, so idling goes on
         * until stopIdle.
         */
        @Override public void onIdleResponse(String line, boolean[] stop) {
            if (line.endsWith("EXISTS")) idleExists.countDown();
        }
        boolean traced(String part) {
            // Streaming over a synchronizedList is not itself synchronized, so the list is locked
            // for the scan.
            synchronized (trace) { return trace.stream().anyMatch(t -> t.contains(part)); }
        }
    }

    final Events ev = new Events();
    /**
     * The nanoTime suffix keeps tests and repeated runs on the shared server from using the same
     * mailbox.
     */
    final String box = "T" + System.nanoTime();
    ImapClient c;

    @BeforeAll
    static void trustTestCertificate() throws Exception {
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) initialises an empty keystore, which must happen before an entry can be
        // added.
        ks.load(null, null);
        try (FileInputStream in = new FileInputStream(TestSettings.IMAP_CERT)) {
            ks.setCertificateEntry("dovecot", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(ctx);
    }

    static ImapClient client(ImapListener l, String user, int port, int mechanism) {
        ImapClient c = new ImapClient(l, null);
        c.setHost(TestSettings.IMAP_HOST);
        c.setPort(port);
        c.setUsername(user);
        c.setPassword(TestSettings.IMAP_PASSWORD);
        c.setAuthMechanism(mechanism);
        c.config("Timeout=10");
        return c;
    }

    /**
     * Keeps the client in c so the AfterEach hook can clean up its mailbox.
     */
    ImapClient open() {
        c = client(ev, TestSettings.IMAP_USER, TestSettings.IMAP_PORT, 0);
        c.setMailboxName(box);
        c.createMailbox();
        c.selectMailbox();
        return c;
    }

    void append(String subject, String body, String... headers) {
        // Headers build up on the client between appends, so they are cleared first.
        c.getHeaders().clear();
        c.addHeader("Subject: " + subject);
        c.addHeader("From: Bob <bob@example.com>");
        c.addHeader("To: a@example.com");
        for (String h : headers) c.addHeader(h);
        c.setBody(body);
        c.appendMessage();
    }

    @AfterEach
    void deleteMailbox() {
        if (c != null && c.isConnected()) {
            // Dovecot drops a session whose selected mailbox is deleted
            c.setMailboxName("INBOX");
            c.examineMailbox();
            c.setMailboxName(box);
            // A test may already have deleted the mailbox, so failure here is ignored.
            try { c.deleteMailbox(); } catch (ImapException ignored) { }
            c.logout();
            assertFalse(c.isConnected());
        }
    }

    @Test
    void logsInWithEachMechanismAndTlsAndNoopCounts() {
        // Each of mechanisms 0, 1, 3 and 5 must connect and log out against the same account.
        for (int mech : new int[] {0, 1, 3, 5}) {
            ImapClient x = client(ev, TestSettings.IMAP_USER, TestSettings.IMAP_PORT, mech);
            x.connect();
            x.logout();
        }
        // The trace shows the LOGIN command with the password masked, and the password never
        // appears anywhere in it.
        assertTrue(ev.traced("LOGIN " + TestSettings.IMAP_USER + " ****"));
        assertFalse(ev.traced(TestSettings.IMAP_PASSWORD));
        ImapClient tls = client(ev, TestSettings.IMAP_USER, TestSettings.IMAP_PORT, 0);
        tls.config("SSLStartMode=2");
        // noop on a client that is not yet connected connects first; with SSLStartMode=2 the trace
        // shows STARTTLS.
        tls.noop();
        assertTrue(ev.traced("STARTTLS"));
        tls.logout();
        ImapClient ssl = client(ev, TestSettings.IMAP_USER, TestSettings.IMAP_SSL_PORT, 3);
        ssl.config("SSLStartMode=0");
        ssl.connect();
        ssl.logout();

        open();
        assertEquals(0, c.getExistCount());
        // A second session appends to the mailbox, and c's noop then picks up the new count of 1.
        ImapClient other = client(null, TestSettings.IMAP_USER, TestSettings.IMAP_PORT, 0);
        other.setMailboxName(box);
        other.selectMailbox();
        other.setBody("x\r\n");
        other.appendMessage();
        other.logout();
        c.noop();
        assertEquals(1, c.getExistCount());
    }

    @Test
    void wrongPasswordGivesProtocolError() {
        ImapClient x = client(ev, TestSettings.IMAP_USER, TestSettings.IMAP_PORT, 1);
        x.setPassword("wrong");
        ImapException e = assertThrows(ImapException.class, x::connect);
        assertEquals(311, e.getCode());
        // The exception text carries the server's NO reply, and logout is still allowed after the
        // failed connect.
        assertTrue(e.getMessage().contains("NO"));
        x.logout();
        // Mechanism 6 is refused at once with code 702.
        assertEquals(702, assertThrows(ImapException.class, () -> x.setAuthMechanism(6)).getCode());
    }

    @Test
    void managesMailboxesWithModifiedUtf7Names() {
        open();
        c.examineMailbox();
        assertEquals(0, c.getExistCount());
        String umlaut = box + "-Entwürfe";
        c.setMailboxName(umlaut);
        c.createMailbox();
        // On the wire the name is in its modified UTF-7 form, while the list event gives back the
        // original umlaut name.
        assertTrue(ev.traced("CREATE " + box + "-Entw&APw-rfe"));
        c.setMailboxName(box + "*");
        c.listMailboxes();
        // The box* pattern matches box itself and the umlaut mailbox.
        assertEquals(2, c.getMailboxCount());
        assertTrue(ev.events.contains("list " + umlaut));
        c.setMailboxName(umlaut);
        c.renameMailbox(box + "-2");
        c.setMailboxName(box + "-2");
        c.subscribe();
        c.setMailboxName(box + "*");
        c.listSubscribed();
        // Only the renamed and subscribed mailbox is listed.
        assertEquals(1, c.getMailboxCount());
        assertEquals(box + "-2", ((MailboxInfo) c.getMailboxes().get(0)).getName());
        c.setMailboxName(box + "-2");
        c.unsubscribe();
        c.deleteMailbox();
        c.setMailboxName(box + "-2");
        // Selecting the deleted mailbox fails with 311, and after unsubscribing no subscribed
        // match is left.
        assertEquals(311, assertThrows(ImapException.class, c::selectMailbox).getCode());
        c.setMailboxName(box + "*");
        c.listSubscribed();
        assertEquals(0, c.getMailboxCount());
    }

    void appendMultipart() {
        // The subject is encoded with encodeText. The first part is quoted-printable UTF-8 with a
        // soft line break, the second the base64 attachment, joined by boundary b1.
        append(c.encodeText("Grüße"), "--b1\r\nContent-Type: text/plain; charset=UTF-8\r\n"
                + "Content-Transfer-Encoding: quoted-printable\r\nContent-Description: greeting\r\n\r\n"
                + "Gr=C3=BC=C3=9Fe aus K=C3=B6ln, a line that is =\r\nsoft broken\r\n--b1\r\n"
                + "Content-Type: application/pdf; name=\"a.pdf\"\r\nContent-Transfer-Encoding: base64\r\n"
                + "Content-Disposition: attachment; filename=\"a.pdf\"\r\n\r\n"
                + Base64.getEncoder().encodeToString(PDF) + "\r\n--b1--\r\n",
                "MIME-Version: 1.0", "Content-Type: multipart/mixed; boundary=\"b1\"", "X-Folded: " + "word ".repeat(20));
    }

    @Test
    void appendsAndFetchesMessageInfo() {
        open();
        appendMultipart();
        // Flags and the internal date set here apply to the following append of "Plain".
        c.setMessageFlags("\\Flagged");
        c.config("AppendToMailboxDateTime=01-Jan-2024 10:00:00 +0000");
        append("Plain", "Hello body\r\nline 2\r\n", "Cc: Carol <c@example.com>");
        c.selectMailbox();
        assertEquals(2, c.getExistCount());
        assertTrue(c.getMailboxFlags().contains("\\Seen"));
        assertFalse(c.getUidValidity().isEmpty());
        // With a limit of 1, one message is kept while both info events still fire; the current
        // fields then describe the last one, "Plain".
        c.config("MessageInfoLimit=1");
        c.setMessageSet("1:*");
        c.fetchMessages();
        assertEquals(1, c.getMessageCount());
        assertEquals(2, ev.events.stream().filter(e -> e.startsWith("info")).count());
        assertEquals("Plain", c.getSubject());
        assertEquals("Bob <bob@example.com>", c.getFrom());
        assertTrue(c.getMessageFlags().contains("\\Flagged"));
        assertTrue(c.getInternalDate().startsWith("01-Jan-2024"));
        // The second address is the Cc and reports type 1.
        ImapAddress cc = (ImapAddress) c.getAddresses().get(1);
        assertEquals("Carol <c@example.com>", cc.format());
        assertEquals(1, cc.getType());
        c.setMessageSet("1");
        c.fetchMessages();
        assertEquals("Grüße", c.getSubject());
        assertEquals("multipart/mixed", c.getContentType().toLowerCase());
        BodyPartInfo text = (BodyPartInfo) c.getBodyParts().get(0);
        BodyPartInfo pdf = (BodyPartInfo) c.getBodyParts().get(1);
        // Part IDs are numbered from 1 in body order, so the text part is 1 and the attachment 2.
        assertEquals("1 text/plain QUOTED-PRINTABLE greeting", text.getPartId() + " " + text.getContentType()
                + " " + text.getContentEncoding().toUpperCase() + " " + text.getDescription());
        assertEquals("2 application/pdf a.pdf BASE64", pdf.getPartId() + " " + pdf.getContentType()
                + " " + pdf.getFileName() + " " + pdf.getContentEncoding().toUpperCase());
    }

    @Test
    void fetchesHeadersTextAndDecodedParts(@TempDir Path dir) throws Exception {
        open();
        appendMultipart();
        append("Plain", "Hello body\r\nline 2\r\n");
        c.setMessageSet("1");
        c.fetchHeaders();
        assertTrue(c.getHeadersString().contains("Subject: Grüße\r\n"));
        c.config("HeaderLimit=2");
        // HeaderLimit=2 keeps only the first two headers, decoded.
        c.fetchHeaders();
        assertEquals("Subject: Grüße\r\nFrom: Bob <bob@example.com>\r\n", c.getHeadersString());
        c.config("AutoDecodeHeaders=false");
        c.fetchHeaders();
        // Without automatic decoding the subject stays in the form encodeText produced.
        assertEquals(c.encodeText("Grüße"), ((HeaderField) c.getHeaders().get(0)).getValue());
        c.fetchMessages();
        c.setAutoDecodeParts(true);
        // With auto-decoding the text part loses its quoted-printable escapes and soft break and
        // is read as UTF-8; the attachment comes back as the raw bytes.
        c.saveBodyPart("1");
        assertEquals("Grüße aus Köln, a line that is soft broken", c.getBody());
        c.saveBodyPart("2");
        assertArrayEquals(PDF, c.getBodyBytes());
        c.fetchMimeHeaders("2");
        assertEquals("Content-Type", ((HeaderField) c.getHeaders().get(0)).getName());
        // config with FetchMessageMIMEPartHeaders runs a fetch and returns the part's header text.
        assertTrue(c.config("FetchMessageMIMEPartHeaders=2").startsWith("Content-Type: application/pdf"));

        c.setAutoDecodeParts(false);
        c.setMessageSet("2");
        // With peek on, saving does not set \Seen, as the next fetch confirms.
        c.setUsePeek(true);
        c.saveMessage();
        assertEquals("Hello body\r\nline 2\r\n", c.getBody());
        c.fetchMessages();
        assertFalse(c.getMessageFlags().contains("\\Seen"));
        // The range covers the whole message text, headers first, so end 5 gives the start of the
        // Subject header; adding offset 3 gives "bje".
        c.setPartEnd(5);
        c.saveMessage();
        assertEquals("Subje", c.getBody());
        c.setPartOffset(3);
        c.saveMessage();
        assertEquals("bje", c.getBody());
        c.setPartEnd(0);
        c.setPartOffset(0);
        // With encoding mode 1 the appended Japanese body comes back as its ISO-2022-JP bytes.
        c.setEncodingMode(1);
        c.setMessageFlags("");
        append("Japanese", "日本語");
        c.setMessageSet("3");
        c.saveMessage();
        assertArrayEquals("日本語".getBytes("ISO-2022-JP"), c.getBodyBytes());
        c.setMessageSet("2");
        c.setUsePeek(false);
        Path file = dir.resolve("m.txt");
        // Saving writes to LocalFile; a second save to the same path fails with 318.
        c.config("LocalFile=" + file);
        c.saveMessage();
        assertEquals("Hello body\r\nline 2\r\n", Files.readString(file));
        assertEquals(318, assertThrows(ImapException.class, c::saveMessage).getCode());
        c.fetchMessages();
        // Without peek the earlier save marked the message \Seen.
        assertTrue(c.getMessageFlags().contains("\\Seen"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        c.saveToStream(out);
        c.config("IncludeHeaders=true");
        // This save goes to out although LocalFile is still set, and IncludeHeaders puts the
        // headers and a blank line before the body.
        c.saveMessage();
        // ISO-8859-1 maps each byte to one char, so the saved bytes are compared unchanged.
        String saved = out.toString(StandardCharsets.ISO_8859_1);
        assertTrue(saved.startsWith("Subject: Plain\r\n") && saved.endsWith("\r\n\r\nHello body\r\nline 2\r\n"), saved);
    }

    @Test
    void searchesAndSorts() {
        open();
        append("Hello", "1\r\n");
        append("Other", "2\r\n");
        append("Hello", "3\r\n");
        c.search("SUBJECT Hello");
        assertEquals(2, c.getMessageCount());
        assertEquals("Hello", ((MessageInfo) c.getMessages().get(1)).getSubject());
        // With FetchAfterSearch off, the results still carry their UIDs, and PrivateSimpleSearch
        // lists the matching numbers.
        c.config("FetchAfterSearch=false");
        c.search("SUBJECT Hello");
        assertEquals("3", ((MessageInfo) c.getMessages().get(1)).getUid());
        assertEquals("1 3", c.config("PrivateSimpleSearch"));
        assertEquals("false", c.config("FetchAfterSearch"));
        c.setSortCriteria("((REVERSE SUBJECT))");
        // The outer parentheses are stripped from the sort criteria.
        assertEquals("REVERSE SUBJECT", c.getSortCriteria());
        c.search("ALL");
        // Reverse subject order puts "Other", message 2, before the two "Hello" messages.
        assertEquals("2", ((MessageInfo) c.getMessages().get(0)).getUid());
        c.setUseUid(true);
        c.setMessageSet("");
        c.search("SUBJECT Other");
        assertEquals(1, c.getMessageCount());
    }

    @Test
    void copiesMovesAndSetsFlags() {
        open();
        append("A", "a\r\n");
        append("B", "b\r\n");
        // Copy and move use MailboxName as the destination, while the selected mailbox stays box.
        c.setMailboxName(box + "-2");
        c.createMailbox();
        c.setMessageSet("1");
        c.copyMessages();
        c.setMessageSet("2");
        c.moveMessages();
        c.setMessageFlags("\\Flagged");
        c.setMessageSet("1");
        // setFlags replaces the flags with \Flagged, addFlags adds \Seen, and removeFlags then
        // removes the current MessageFlags value, \Seen.
        c.setFlags();
        c.addFlags("\\Seen");
        c.fetchMessages();
        assertTrue(c.getMessageFlags().startsWith("(\\Flagged \\Seen"));
        c.setMessageFlags("\\Seen");
        c.removeFlags();
        c.fetchMessages();
        assertFalse(c.getMessageFlags().contains("\\Seen"));
        c.markDeleted();
        c.setMessageSet("1:*");
        c.fetchMessages();
        assertTrue(c.getMessageFlags().startsWith("(\\Deleted"));
        c.check();
        // After expunge box is empty, while box-2 holds the copied and the moved message.
        c.expunge();
        c.setMailboxName(box);
        c.selectMailbox();
        assertEquals(0, c.getExistCount());
        c.setMailboxName(box + "-2");
        c.selectMailbox();
        assertEquals(2, c.getExistCount());
        c.close();
        // After close no mailbox is selected, so fetching fails with 314.
        assertEquals(314, assertThrows(ImapException.class, c::fetchMessages).getCode());
        c.deleteMailbox();
    }

    @Test
    void managesAcl() {
        open();
        c.setAcl(TestSettings.IMAP_USER2, "lr");
        c.getAcl();
        assertTrue(ev.events.contains("acl " + TestSettings.IMAP_USER2 + " lr"), ev.events.toString());
        // Events are cleared so the second getAcl can only show what is left after deleteAcl.
        ev.events.clear();
        c.deleteAcl(TestSettings.IMAP_USER2);
        c.getAcl();
        assertTrue(ev.events.stream().noneMatch(e -> e.contains(TestSettings.IMAP_USER2)));
    }

    @Test
    void idleDeliversServerLinesUntilStopped() throws Exception {
        open();
        // c idles while a second session appends; the latch waits at most 10 seconds for the
        // EXISTS line.
        c.startIdle();
        ImapClient other = client(null, TestSettings.IMAP_USER, TestSettings.IMAP_PORT, 0);
        other.setMailboxName(box);
        other.selectMailbox();
        other.setBody("x\r\n");
        other.appendMessage();
        other.logout();
        assertTrue(ev.idleExists.await(10, TimeUnit.SECONDS));
        // After stopIdle the client must accept ordinary commands again.
        c.stopIdle();
        c.noop();
        assertTrue(c.isReady());
    }

    @Test
    void rawCommandsAndLocalOptions() {
        open();
        c.sendRawCommand("NAMESPACE");
        // The untagged NAMESPACE reply appears in the trace with direction 1.
        assertTrue(ev.traced("1 * NAMESPACE"));
        assertEquals("abc", c.encodeText("abc"));
        // Parses the given response locally without any server call, sets UID and size, and fires
        // no info event.
        c.config("FetchMessageInfoResp=* 5 FETCH (UID 9 RFC822.SIZE 120 BODYSTRUCTURE (\"TEXT\" \"PLAIN\" NIL NIL NIL \"7BIT\" 120 2))");
        assertEquals("9", c.getUid());
        assertEquals(120, c.getSize());
        assertTrue(ev.events.stream().noneMatch(e -> e.startsWith("info")));
        c.config("CharsetAlias=x-foo=UTF-8,broken,x-bar=ISO-8859-2");
        // The malformed "broken" entry is dropped and the valid aliases kept in order.
        assertEquals("x-foo=UTF-8,x-bar=ISO-8859-2", c.config("CharsetAlias"));
        c.setMailboxName(box + "-none");
        // The body looks like a LOGOUT command; after the server refuses the append to a missing
        // mailbox, the session must still be connected.
        c.setBody("x LOGOUT\r\n");
        assertEquals(311, assertThrows(ImapException.class, c::appendMessage).getCode());
        c.noop();
        assertTrue(c.isConnected());
    }
}
