package LanveZo;

/**
 * Connection settings that stand for another connection: they are read from the delegate.
 */
public class ProxyConnection implements ConnectionProperties2 {
	private final ConnectionBase delegate;

	public ProxyConnection(ConnectionBase delegate) {
		this.delegate = delegate;
	}

	public ConnectionBase getDelegate() {
		return delegate;
	}

	@Override
	public String getProperty(String name) {
		return (delegate instanceof ConnectionProperties2) ? ((ConnectionProperties2) delegate).getProperty(name) : null;
	}

	@Override
	public String[] getPropertyNames() {
		return (delegate instanceof ConnectionProperties2) ? ((ConnectionProperties2) delegate).getPropertyNames() : new String[0];
	}
}
