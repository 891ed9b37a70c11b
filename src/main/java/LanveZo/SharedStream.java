package LanveZo;

/**
 * Marks an entry stream that shares the archive's own stream, so closing it would close the archive.
 */
interface SharedStream
{
}
