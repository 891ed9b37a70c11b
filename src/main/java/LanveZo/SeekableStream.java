package LanveZo;

/**
 * An entry stream that knows its position in the archive; progress then follows that position.
 */
interface SeekableStream
{
    long getPosition();
}
