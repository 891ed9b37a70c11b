package LanveZo;

/**
 * A statement opened on a metadata provider node, with what it was opened with.
 */
public class StatementHandle {
  private final MetadataProvider provider;
  private final StatementMetadata metadata;
  private final StatementResultData results;
  private final int maxRowsToTransmit;
  private final CommandTextData commandText;
  private final Guid id;

  public StatementHandle(MetadataProvider provider, StatementMetadata metadata, StatementResultData results, int maxRowsToTransmit,
      CommandTextData commandText, Guid id) {
    this.provider = provider;
    this.metadata = metadata;
    this.results = results;
    this.maxRowsToTransmit = maxRowsToTransmit;
    this.commandText = commandText;
    this.id = id;
  }

  public MetadataProvider getProvider() {
    return provider;
  }

  public int getMaxRowsToTransmit() {
    return maxRowsToTransmit;
  }

  public Guid getId() {
    return id;
  }
}
