/*
 * Declares a metadata node that opens session and statement handles from metadata plus a Guid, and
 * exposes its config, parent, connection info and renaming.
 */
package LanveZo;

public interface MetadataProvider extends MetadataNode {
  SessionHandle openSession(ProviderMetadata metadata, Guid guid, SessionData data)

      throws Exception;

  StatementHandle openStatement(StatementMetadata metadata, StatementResultData resultData, int maxRowsToTransmit, CommandTextData commandText, Guid guid)

      throws Exception;

  ProviderConfig getConfig();

  MetadataNode getParent();

  void setName(String name);

  ConnectionInfo getConnectionInfo();
}
