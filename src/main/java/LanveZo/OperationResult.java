/*
 * Tallies an operation; merge adds the other count and takes the other's error when it is
 * non-null.
 */
package LanveZo;

public class OperationResult
{
	public ConnectionInfo session;
	public int count;
	public Exception error;

	public OperationResult()
	{
		this.count = 0;
		this.error = null;
	}

	public void merge(OperationResult other)
	{
		this.count = this.count + other.count;
		if (other.error != null) {
			this.error = other.error;
		}

	}
}
