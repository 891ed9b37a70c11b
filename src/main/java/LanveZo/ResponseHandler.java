/*
 * Callback interface that handles results and replies, named by getName.
 */
package LanveZo;

public interface ResponseHandler
{
	void handleResult(ResultSink sink) throws ProtocolException;

	void handleReply(ReplyMessage reply) throws ProtocolException;

	String getName();
}
