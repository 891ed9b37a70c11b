package LanveZo;

/**
 * Marks an entry stream that the extractor must not close.
 */
interface ProtectedStream
{
}
