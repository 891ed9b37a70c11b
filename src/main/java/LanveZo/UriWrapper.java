/*
 * Wraps a java.net.URI to expose its parts, a port with scheme defaults, and URIs resolved
 * relative to it.
 */
package LanveZo;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public class UriWrapper {
    private URI uri;

    public UriWrapper(final String url) throws URISyntaxException {
        this.uri = new URI(url);
    }

    public String getHost() {
        return this.uri.getHost();
    }

    public String getPathName() {
        return this.uri.getPath();
    }

    public String getPathValue() {
        return this.uri.getPath();
    }

    public int getPortNumber() {
        // An explicit port wins; otherwise the scheme gives 80, 443, 21 or 22, and any other
        // scheme gives -1.
        return (this.uri.getPort() > 0) ? this.uri.getPort() : this.getDefaultPort();
    }

    private int getDefaultPort() {
        final String scheme = this.getScheme();
        int port = -1;
        if ("http".equals(scheme)) {
            port = 80;
        }
        else if ("https".equals(scheme)) {
            port = 443;
        }
        else if ("ftp".equals(scheme)) {
            port = 21;
        }
        else if ("ssh".equals(scheme)) {
            port = 22;
        }
        return port;
    }

    public String getScheme() {
        return this.uri.getScheme();
    }

    public boolean isDefaultPort() {
        // True when no port is given or the port equals the default. A URI with an unknown scheme
        // and no port also gives true, because both sides are -1.
        return this.getPortNumber() == this.getDefaultPort();
    }

    public String getBaseUri() throws URISyntaxException {
        return this.resolveParentUri(false);
    }

    public String resolveParentUri(final boolean ignoreQparams) throws URISyntaxException {
        return (StringUtil.isDirectoryPath(this.uri.getPath()) ? this.uri.resolve("..") : this.uri.resolve(".")).toString();
    }

    public String resolvePath(final String name) throws MalformedURLException {
        return this.resolvePathOption(name, false);
    }

    public String resolvePathOption(final String name, final boolean ignoreQparams) throws MalformedURLException {
        return this.uri.resolve(this.uri.getRawPath() + name).toString();
    }
}
