package LanveZo;

/**
 * Base of the metadata providers: holds the connection and the settings, and supplies the
 * provider node members of MetadataProvider. A provider is a top node: it has no parent.
 */
public abstract class MetadataProviderBase implements MetadataProvider {
  private ConnectionBase connection;
  private final ProviderSettings settings;

  protected MetadataProviderBase(ConnectionBase connection, ProviderSettings settings) {
    this.connection = connection;
    this.settings = settings;
  }

  public void setConnection(ConnectionBase connection) {
    this.connection = connection;
  }

  public ConnectionBase getConnection() {
    return connection;
  }

  public ProviderSettings getSettings() {
    return settings;
  }

  public abstract ResultSource createResultSource(QueryRequest request) throws Exception;

  public abstract ResultSource createEmptyResultSource(QueryRequest request) throws Exception;

  /** The layout of the named table. */
  public abstract ColumnMetadata[] getColumns(String catalog, String schema, String table) throws Exception;

  /** Answers a query on the provider's tables. */
  public abstract ResultReader executeMetadataQuery(QueryRequest request, ParameterList parameters, int pageSize) throws Exception;

  @Override
  public SessionHandle openSession(ProviderMetadata metadata, Guid guid, SessionData data) throws Exception {
    return new SessionHandle();
  }

  @Override
  public StatementHandle openStatement(StatementMetadata metadata, StatementResultData resultData, int maxRowsToTransmit,
      CommandTextData commandText, Guid guid) throws Exception {
    return new StatementHandle();
  }

  @Override
  public ProviderConfig getConfig() {
    return new ProviderConfig();
  }

  @Override
  public MetadataNode getParent() {
    return null;
  }

  /** No member reads a provider's name, so it is not kept. */
  @Override
  public void setName(String name) {
  }

  /** The session of the connection, when it is a driver connection with one open. */
  @Override
  public ConnectionInfo getConnectionInfo() {
    return getConnection() instanceof DriverConnection ? ((DriverConnection) getConnection()).getConnectionInfo() : null;
  }
}
