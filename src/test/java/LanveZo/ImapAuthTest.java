/*
 * Logs ImapClient in against two servers: a GreenMail IMAP server on a free port, and a
 * one-connection loopback server thread driven by the JDK's NTLM SaslServer. The helper client()
 * sets host, port, credentials, mechanism and a 10-second timeout. serveNtlm answers one
 * authentication exchange and then the client's next command, so the client side must send exactly
 * that sequence.
 */
package LanveZo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslServer;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

/** XOAUTH2 against GreenMail, and NTLM against the JDK's own NTLM SASL server on a loopback socket. */
class ImapAuthTest {
    /**
     * The client gets no listener, and Timeout=10 keeps a stalled exchange from hanging the test.
     */
    static ImapClient client(int port, String user, String password, int mechanism) {
        ImapClient c = new ImapClient(null, null);
        c.setHost("127.0.0.1");
        c.setPort(port);
        c.setUsername(user);
        c.setPassword(password);
        c.setAuthMechanism(mechanism);
        c.config("Timeout=10");
        return c;
    }

    @Test
    void xoauth2AndLoginAgainstGreenMail() {
        // dynamicPort lets GreenMail pick a free port, read back through getImap().getPort().
        GreenMail mail = new GreenMail(ServerSetupTest.IMAP.dynamicPort());
        mail.start();
        try {
            // The user logs in as "alice" with "token-1", which serves as the secret for both
            // mechanisms tried here.
            mail.setUser("alice@example.com", "alice", "token-1");
            int port = mail.getImap().getPort();
            ImapClient c = client(port, "alice", "token-1", 7);
            c.selectMailbox();
            assertTrue(c.isConnected());
            c.logout();
            // A wrong secret gives code 311 with mechanism 7 and with mechanism 0 alike.
            assertEquals(311, assertThrows(ImapException.class, client(port, "alice", "bad", 7)::connect).getCode());
            assertEquals(311, assertThrows(ImapException.class, client(port, "alice", "bad", 0)::connect).getCode());
        } finally {
            mail.stop();
        }
    }

    @Test
    void ntlmRunsThroughTheJdkSaslClient() throws Exception {
        // Port 0 picks a free port; backlog 1 and the loopback address keep the server to one
        // local client.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread server = new Thread(() -> serveNtlm(listener));
            server.start();
            // The user is given as DOM\alice, matching the domain the NTLM server is created with.
            ImapClient c = client(listener.getLocalPort(), "DOM\\alice", "secret", 2);
            c.connect();
            assertTrue(c.isConnected());
            c.logout();
            // join waits at most 10 seconds, so a stuck server thread cannot hang the test.
            server.join(10000);
        }
    }

    /** Answers one AUTHENTICATE NTLM with the JDK's NTLM server, which checks the password "secret". */
    static void serveNtlm(ServerSocket listener) {
        try (Socket s = listener.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
            OutputStream out = s.getOutputStream();
            out.write("* OK ready\r\n".getBytes(StandardCharsets.US_ASCII));
            // Assumes the client's first command is the authentication request and keeps only its
            // tag for the final OK.
            String tag = in.readLine().split(" ")[0];
            // The empty continuation asks the client for its first NTLM message.
            out.write("+ \r\n".getBytes(StandardCharsets.US_ASCII));
            // The callback supplies "secret" as the expected password, so the exchange only
            // completes when the client computed its response from that password.
            SaslServer ntlm = Sasl.createSaslServer("NTLM", "imap", "localhost",
                    Map.of("com.sun.security.sasl.ntlm.domain", "DOM"), callbacks -> {
                        for (Callback cb : callbacks) {
                            if (cb instanceof PasswordCallback) ((PasswordCallback) cb).setPassword("secret".toCharArray());
                        }
                    });
            // Turns the client's first message into the challenge, sent back base64-encoded as a
            // continuation line.
            byte[] challenge = ntlm.evaluateResponse(Base64.getDecoder().decode(in.readLine()));
            out.write(("+ " + Base64.getEncoder().encodeToString(challenge) + "\r\n").getBytes(StandardCharsets.US_ASCII));
            // The client's final message is checked here; a wrong password makes evaluateResponse
            // throw, and no OK is sent.
            ntlm.evaluateResponse(Base64.getDecoder().decode(in.readLine()));
            out.write((tag + " OK " + ntlm.getAuthorizationID() + " logged in\r\n").getBytes(StandardCharsets.US_ASCII));
            // The next command, the client's logout, is answered with its own tag.
            out.write((in.readLine().split(" ")[0] + " OK bye\r\n").getBytes(StandardCharsets.US_ASCII));
        } catch (Exception e) {
            // Runnable cannot throw checked exceptions, so they are wrapped. An exception on this
            // thread does not fail the test itself; the client sees the connection end instead.
            throw new IllegalStateException(e);
        }
    }
}
