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

    private TestSettings() {}

    static String env(String name, String fallback) {
        String v = System.getenv(name);
        return v == null || v.isEmpty() ? fallback : v;
    }
}
