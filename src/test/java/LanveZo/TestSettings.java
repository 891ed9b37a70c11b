package LanveZo;

/** Server settings the tests read from the environment; the defaults match what .ci/run creates. */
final class TestSettings {
    static final String MYSQL_HOST = env("MYSQL_HOST", "127.0.0.1");
    static final int MYSQL_PORT = Integer.parseInt(env("MYSQL_PORT", "3306"));
    static final String MYSQL_USER = env("MYSQL_USER", "lanvezo");
    static final String MYSQL_PASSWORD = env("MYSQL_PASSWORD", "lanvezo-test");
    static final String MYSQL_DATABASE = env("MYSQL_DATABASE", "lanvezo_test");
    /** A second MariaDB with a TLS certificate, same user and database. */
    static final int MYSQL_SSL_PORT = Integer.parseInt(env("MYSQL_SSL_PORT", "3307"));
    /** That server's certificate (PEM). */
    static final String MYSQL_SSL_CERT = env("MYSQL_SSL_CERT", "/var/lib/lanvezo-mysql-ssl/server-cert.pem");
    static final String IMAP_HOST = env("IMAP_HOST", "127.0.0.1");
    static final int IMAP_PORT = Integer.parseInt(env("IMAP_PORT", "10143"));
    static final int IMAP_SSL_PORT = Integer.parseInt(env("IMAP_SSL_PORT", "10993"));
    static final String IMAP_USER = env("IMAP_USER", "lanvezo");
    static final String IMAP_USER2 = env("IMAP_USER2", "lanvezo2");
    static final String IMAP_PASSWORD = env("IMAP_PASSWORD", "lanvezo-test");
    static final String IMAP_CERT = env("IMAP_CERT", "/tmp/lanvezo-dovecot/cert.pem");

    private TestSettings() {}

    static String env(String name, String fallback) {
        String v = System.getenv(name);
        return v == null || v.isEmpty() ? fallback : v;
    }
}
