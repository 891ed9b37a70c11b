/*
 * Callback interface for messages, status codes, data and flags.
 */
package LanveZo;

public interface ProtocolListener
{
	void onMessage(int type, String text);

	void onStatusCode(int code);

	void onData(int returnvalue, long pLang, int pResult, byte[] bytes);

	void onFlag(int commandId);
}
