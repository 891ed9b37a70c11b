package LanveZo;

/**
 * A session opened on a metadata provider node, with what it was opened with.
 */
public class SessionHandle {
  private final MetadataProvider provider;
  private final ProviderMetadata metadata;
  private final Guid id;
  private final SessionData data;

  public SessionHandle(MetadataProvider provider, ProviderMetadata metadata, Guid id, SessionData data) {
    this.provider = provider;
    this.metadata = metadata;
    this.id = id;
    this.data = data;
  }

  public MetadataProvider getProvider() {
    return provider;
  }

  public Guid getId() {
    return id;
  }
}
