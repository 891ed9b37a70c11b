/*
 * Empty abstract base with a protected no-argument constructor.
 */
package LanveZo;

public abstract class ProtocolBase 
{
    protected ProtocolBase()
    {
    }
}
