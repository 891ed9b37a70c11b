package LanveZo;

/**
 * Provider node that opens sessions and statements and exposes its configuration, parent and
 * connection info.
 */
public interface MetadataProvider extends MetadataNode {
  SessionHandle openSession(ProviderMetadata pmd, Guid guid, SessionData sdd)

      throws Exception;

  StatementHandle openStatement(StatementMetadata smd, StatementResultData srd, int maxRowsToTransmit, CommandTextData ctd, Guid ctdp)

      throws Exception;

  ProviderConfig getConfig();

  MetadataNode getParent();

  void setName(String name);

  ConnectionInfo getConnectionInfo();
}
