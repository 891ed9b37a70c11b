/*
 * Unpacks the entries of a ZIP file into a folder. extract resets the progress counters and reads
 * entries in order from one ZipInputStream. It hands each file entry's data to extractStream,
 * while a directory entry only gets its parent folders made. The stream is kept in a field so
 * writeArchive can close it, and finishOperation runs even when extraction fails.
 */
package LanveZo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor extends ArchiveExtractor 
{
    protected ZipInputStream zipStream;

    public ZipExtractor(final Object pool) {
        super(pool);
        this.zipStream = null;
    }
    
    public void extract(final String anArchivePath, final String aFolder) throws IOException, ArchiveException {
        this.setArchivePath(anArchivePath);
        this.state = 2;
        // totalBytes is the size of the compressed file, which matches EntryStream.getPosition.
        // That method reports the read position in the file, not a position within the entry.
        this.totalBytes = new File(anArchivePath).length();
        this.bytesDone = 0L;
        try {
            final FileInputStream archiveFile = new FileInputStream(anArchivePath);
            this.zipStream = new ZipInputStream(archiveFile);
            // One EntryStream serves every entry, because after each getNextEntry the zip stream
            // yields that entry's data.
            final InputStream entryStream = new EntryStream(this.zipStream, archiveFile);
            ZipEntry entry;
            while ((entry = this.zipStream.getNextEntry()) != null) {
                final String fileName = aFolder + ArchiveExtractor.separatorChar + this.toPlatformPath(entry.getName());
                this.createParentDirs(fileName);
                if (!entry.isDirectory()) {
                    this.extractStream(fileName, entry.getName(), entryStream, entry.getTime(), 0, false);
                }
            }
        }
        finally {
            this.finishOperation();
        }
    }
    
    @Override
    protected void writeArchive() throws IOException {
        if (this.zipStream != null) {
            this.zipStream.close();
        }
    }
    
    private static class EntryStream extends FilterInputStream implements SharedStream, SeekableStream
    {
        private final FileInputStream archiveFile;

        EntryStream(final InputStream in, final FileInputStream anArchiveFile) {
            super(in);
            this.archiveFile = anArchiveFile;
        }

        @Override
        public long getPosition() {
            try {
                return this.archiveFile.getChannel().position();
            }
            catch (IOException ex) {
                // getPosition declares no checked exception, so a failure from the channel is
                // rethrown unchecked.
                throw new UncheckedIOException(ex);
            }
        }
    }
}
