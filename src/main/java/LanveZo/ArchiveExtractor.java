/*
 * Shared base for archive components that write an archive or pull entries out of one, either into
 * files or, when streaming, to a progress listener as raw data. Options live in protected fields
 * that setters and handleOption change. setInputBytes, setStreaming, setArchivePath and
 * validateOutput refuse with code 125 while isBusy reports state 2 or 3. extractStream is the main
 * path: prepareOutputFile settles whether and where to write, a copy loop tracks bytesDone and
 * reports progress, the source is closed, and the file is then finished or deleted. Errors go
 * through throwError or throwException, and confirm and overwrite questions go to the listener
 * through out-parameter arrays.
 */
package LanveZo;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

abstract class ArchiveExtractor extends ArchiveBase 
{
    protected long totalSize;
    /**
     * Operation state: 0 is idle, 2 and 3 count as busy, and finishOperation writes the archive
     * first whenever it is nonzero.
     */
    protected int state;
    protected String encoding;
    protected boolean aborted;
    protected boolean deleteOnAbort;
    protected boolean closeStreamAfterCompress;
    protected boolean closeStreamAfterExtract;
    protected boolean writeToFile;
    protected boolean preserveModifiedTime;
    protected OutputStream outputStream;
    protected InputStream inputStream;
    protected boolean checkEof;
    protected String fileHashAlgorithm;
    protected boolean checkForFileLocks;
    protected static int bufferSize;
    /**
     * Receives every notify call. It is null when the pool object given to the constructor does
     * not implement ProgressListener; then notifications are dropped and confirm and overwrite
     * questions keep their default answers.
     */
    ProgressListener progressListener;
    protected static char separatorChar;
    protected static boolean unixSeparator;
    protected boolean checkExisting;
    protected boolean overwriteAll;
    protected boolean overwriteReadonlyFiles;
    protected int compressionLevel;
    protected boolean streaming;
    /**
     * Bytes handled so far in the current extraction; validateOutput resets it to zero.
     */
    protected long bytesDone;
    /**
     * Expected total used as the progress denominator. Zero turns off the percentage calculation
     * and makes extractStream send a final 100 percent notice.
     */
    protected long totalBytes;
    protected String archivePath;

    static {
        // Copy buffer length used by extractStream. unixSeparator is true only when the platform
        // separator is '/'.
        ArchiveExtractor.bufferSize = 4096;
        ArchiveExtractor.separatorChar = File.separatorChar;
        ArchiveExtractor.unixSeparator = ('/' == ArchiveExtractor.separatorChar);
    }
    
    protected boolean isBusy() {
        return this.state == 2 || this.state == 3;
    }
    
    public ArchiveExtractor(final Object pool) {
        super(pool);
        this.totalSize = 0L;
        this.state = 0;
        this.encoding = "";
        this.aborted = false;
        this.deleteOnAbort = true;
        this.closeStreamAfterCompress = true;
        this.closeStreamAfterExtract = true;
        this.writeToFile = true;
        this.preserveModifiedTime = true;
        this.outputStream = null;
        this.inputStream = null;
        this.checkEof = false;
        this.fileHashAlgorithm = "";
        this.checkForFileLocks = false;
        // The listener is the pool object itself, so passing a ProgressListener as the pool wires
        // up all callbacks.
        this.progressListener = (pool instanceof ProgressListener) ? (ProgressListener)pool : null;
        this.checkExisting = true;
        this.overwriteAll = false;
        this.overwriteReadonlyFiles = false;
        // The default level 4 lies inside the 0 to 6 range that setCompressionLevel enforces.
        this.compressionLevel = 4;
        this.streaming = false;
        this.bytesDone = 0L;
        this.totalBytes = 0L;
        this.archivePath = "";
        this.setMode(0);
    }
    
    protected int getFileAttributes(final File file, final boolean isDirectory) {
        return this.computeFileAttributes(file, isDirectory, true);
    }
    
    /**
     * Builds a bit set: 0x10 for a directory, 0x2 for hidden, 0x1 for not writable, so a hidden
     * read-only file gives 0x3. With directoryKnown false, the isDirectory argument is ignored and
     * the file system is asked instead.
     */
    protected int computeFileAttributes(final File file, boolean isDirectory, final boolean directoryKnown) {
        int n = 0;
        if (!directoryKnown) {
            isDirectory = file.isDirectory();
        }
        if (isDirectory) {
            n |= 0x10;
        }
        if (file.isHidden()) {
            n |= 0x2;
        }
        if (!file.canWrite()) {
            n |= 0x1;
        }
        return n;
    }
    
    /**
     * Never returns normally, so code after a call to it in a branch does not run.
     */
    protected void throwError(final int code, final String message) throws ArchiveException {
        this.resetState();
        throw new ArchiveException(code, message);
    }
    
    /**
     * Rethrows an ArchiveException unchanged and wraps any other exception in a new one.
     */
    protected void throwException(final Exception ex) throws ArchiveException {
        this.resetState();
        if (ex instanceof ArchiveException) {
            throw (ArchiveException)ex;
        }
        throw new ArchiveException(ex);
    }
    
    protected void confirmFile(final String message, final int code, final int attributes, final String name) throws ArchiveException {
        this.confirmFileOverwrite(message, code, attributes, name, false);
    }
    
    /**
     * The answer starts as true when overwriteAll or overwriteFile is set, and the listener may
     * flip it. A false answer throws with the same code and message. Without a listener,
     * confirmFile passes false, so it throws unless overwriteAll is on.
     */
    protected void confirmFileOverwrite(final String message, final int code, final int attributes, final String name, final boolean overwriteFile) throws ArchiveException {
        final boolean[] accept = { this.overwriteAll || overwriteFile };
        this.notifyConfirm(message, code, attributes, name, accept);
        if (!accept[0]) {
            throw new ArchiveException(code, message);
        }
    }
    
    private void resetState() {
    }
    
    /**
     * Makes the given bytes the input. Any pending archive is first written out by
     * finishOperation, and archivePath is cleared.
     */
    protected void setInputBytes(final byte[] array) throws ArchiveException {
        if (this.isBusy()) {
            this.throwError(125, "Component is busy.");
        }
        this.finishOperation();
        this.inputStream = new ByteArrayInputStream(array);
        this.archivePath = "";
    }
    
    /**
     * Writes the archive only when an operation is in progress (state nonzero). State returns to 0
     * whether or not the write fails, and a failure is rethrown as an ArchiveException.
     */
    protected void finishOperation() {
        if (this.state != 0) {
            try {
                this.writeArchive();
            }
            catch (IOException ex) {
                this.state = 0;
                this.throwException(ex);
            }
        }
        this.state = 0;
    }
    
    protected abstract void writeArchive() throws IOException;
    
    @Override
    public void dispose(final boolean disposing) {
        if (disposing && !this.disposed) {
            try {
                this.writeArchive();
            }
            catch (Exception ex) {}
        }
        super.dispose(disposing);
    }
    
    public int getCompressionLevel() {
        return this.compressionLevel;
    }
    
    /**
     * Clamps to 0..6, so -3 becomes 0 and 9 becomes 6.
     */
    public void setCompressionLevel(final int aCompressionLevel) throws ArchiveException {
        this.compressionLevel = aCompressionLevel;
        if (this.compressionLevel < 0) {
            this.compressionLevel = 0;
        }
        if (this.compressionLevel > 6) {
            this.compressionLevel = 6;
        }
    }
    
    public void setOverwriteAll(final boolean aOverwriteAll) {
        this.overwriteAll = aOverwriteAll;
    }
    
    public void setStreaming(final boolean aStreaming) throws ArchiveException {
        if (this.isBusy()) {
            this.throwError(125, "Component is busy.");
        }
        this.streaming = aStreaming;
    }
    
    public boolean isStreaming() {
        return this.streaming;
    }
    
    protected void setEncoding(final String anEncoding) {
        this.encoding = anEncoding;
    }
    
    public void setArchivePath(final String str) throws ArchiveException {
        if (this.isBusy()) {
            this.throwError(125, "Component is busy.");
        }
        this.archivePath = str;
    }
    
    public String getArchivePath() {
        return this.archivePath;
    }
    
    /**
     * names is a one-element in/out array. The overwrite listener may replace names[0] with a new
     * path, and that rename alone counts as permission to write. A missing file is always written,
     * while an existing one defaults to checkExisting. Returns false when the file is to be
     * skipped.
     */
    boolean prepareOutputFile(final String[] names, final int attributes, final boolean append) throws IOException, ArchiveException {
        int confirm = 0;
        final String origName = names[0];
        boolean overwriteFile;
        if (!new File(names[0]).exists()) {
            overwriteFile = true;
        }
        else {
            final boolean[] accept = { this.checkExisting };
            this.notifyOverwrite(names, accept);
            overwriteFile = (!origName.equals(names[0]) || accept[0]);
        }
        final File targetFile = new File(names[0]);
        // An existing read-only target is deleted when overwriteReadonlyFiles is set. Otherwise
        // the write is cancelled and the user is asked with code 112: a refusal throws, and
        // acceptance leads to a false return.
        if (targetFile.exists() && overwriteFile && !targetFile.canWrite()) {
            if (this.overwriteReadonlyFiles) {
                targetFile.delete();
            }
            else {
                overwriteFile = false;
                this.confirmFile("File " + names[0] + " exists and is readonly.", 112, attributes, names[0]);
            }
        }
        // Unless appending, opening and closing a FileOutputStream truncates the target to zero
        // length. A file that cannot be opened for writing is therefore reported here, with code
        // 112, before any data is copied.
        if (overwriteFile && !append) {
            try {
                new FileOutputStream(names[0]).close();
            }
            catch (IOException ex) {
                this.confirmFile("Unable to write file: " + ArchiveException.describe(ex), 112, attributes, names[0]);
                return false;
            }
        }
        return overwriteFile;
    }
    
    /**
     * Prepares the archive file before writing. It resets bytesDone and aborted. With no
     * archivePath it demands an output stream or streaming (code 119) and returns true. Otherwise
     * it creates parent directories, lets prepareOutputFile confirm or rename the path, and stores
     * the possibly renamed path. Returns whether the archive may be written.
     */
    protected boolean validateOutput() throws IOException, ArchiveException {
        boolean makeDirs = false;
        if (this.isBusy()) {
            this.throwError(125, "Component is busy.");
        }
        this.bytesDone = 0L;
        this.aborted = false;
        if (this.archivePath.equals("")) {
            if (this.outputStream == null && !this.streaming) {
                this.throwError(119, "No output would be produced. Specify an archive or enable streaming.");
            }
            return true;
        }
        try {
            this.createParentDirs(this.archivePath);
            final String[] nameArr = { this.archivePath };
            makeDirs = this.prepareOutputFile(nameArr, 0, false);
            this.archivePath = nameArr[0];
            if (makeDirs) {
                // The listener may have moved the archive to another directory, so its parents are
                // created again.
                this.createParentDirs(this.archivePath);
            }
        }
        catch (IOException ex) {
            this.throwException(ex);
        }
        return makeDirs;
    }
    
    /**
     * A bare file name has no parent and needs nothing; a failed mkdirs raises code 113.
     */
    protected void createParentDirs(final String fileName) throws ArchiveException {
        final String parent = this.getParentDirectory(fileName);
        if (parent == null || parent.length() == 0) {
            return;
        }
        final File dir = new File(parent);
        if (!dir.exists() && !this.makeDirectories(parent)) {
            this.throwError(113, "Failed to create necessary directories.");
        }
    }
    
    private boolean makeDirectories(final String path) {
        final File dir = new File(path);
        return dir.mkdirs();
    }
    
    /**
     * Copies one entry from aSource into aFileName, appending when append is set. Returns false
     * when nothing was extracted: an empty name without streaming, or a skip decided by
     * prepareOutputFile. With writeToFile off or an empty name, data only flows to progress
     * callbacks.
     */
    boolean extractStream(String aFileName, final String anEntryName, final InputStream aSource, final long lastModTime, final int aFileAttrib, final boolean append) throws IOException, ArchiveException {
        if (aFileName.equals("") && !this.streaming) {
            return false;
        }
        OutputStream outputStrm = null;
        if (!aFileName.equals("") && this.writeToFile) {
            // Comparing canonical paths catches an entry that would overwrite the archive being
            // read, even when its path is written in a different relative form.
            if (!this.archivePath.equals("") && new File(aFileName).getCanonicalPath().equals(new File(this.archivePath).getCanonicalPath())) {
                throw new IOException("Archive may not be overwritten when decompressing.");
            }
            final String[] aFileNameArr = { aFileName };
            if (!this.prepareOutputFile(aFileNameArr, aFileAttrib, append)) {
                return false;
            }
            aFileName = aFileNameArr[0];
            outputStrm = new BufferedOutputStream(new FileOutputStream(aFileName, append));
        }
        try {
            final byte[] buf = new byte[ArchiveExtractor.bufferSize];
            int bytesOut = 0;
            int bytesIn = 0;
            // With checkEof, available() before reading is taken as the expected length and
            // compared afterwards with the bytes actually read.
            if (this.checkEof) {
                bytesIn = aSource.available();
            }
            int howMany;
            while ((howMany = aSource.read(buf, 0, buf.length)) > 0) {
                // After an abort the loop keeps reading to the end of the source, but it counts,
                // reports and writes nothing.
                if (this.aborted) {
                    continue;
                }
                // A SeekableStream reports its own position as progress unless a subclass
                // overrides ignoresStreamPosition; otherwise the bytes read are summed.
                if (aSource instanceof SeekableStream && !this.ignoresStreamPosition()) {
                    this.bytesDone = ((SeekableStream)aSource).getPosition();
                }
                else {
                    this.bytesDone += howMany;
                }
                // Only in streaming mode do listeners receive the data itself; otherwise they get
                // a null buffer and the running count.
                if (this.streaming) {
                    this.reportProgress(buf, howMany, anEntryName, this.bytesDone);
                }
                else {
                    this.reportProgress(null, 0, anEntryName, this.bytesDone);
                }
                bytesOut += howMany;
                if (outputStrm != null) {
                    outputStrm.write(buf, 0, howMany);
                }
                this.processEvents(0);
            }
            // With no known total, a single 100 percent notice marks the entry complete.
            if (this.totalBytes == 0L) {
                this.notifyProgress(this.emptyBytes, anEntryName, 0L, 100);
            }
            // A length mismatch asks the listener with code 156, and anything but acceptance
            // throws.
            if (this.checkEof && bytesOut != bytesIn && !this.aborted) {
                final boolean[] accept = { false };
                final String message = "Unexpected EOF in archive.";
                this.notifyConfirm(message, 156, aFileAttrib, aFileName, accept);
                if (!accept[0]) {
                    this.throwError(156, message);
                }
            }
        }
        catch (Exception ex) {
            // The partial output is closed before the failure is rethrown.
            try {
                if (outputStrm != null) {
                    outputStrm.close();
                }
            }
            catch (Exception ex2) {}
            this.throwException(ex);
        }
        try {
            // ProtectedStream and SharedStream sources are left open, and all others are closed;
            // closing can report a checksum problem.
            if (!(aSource instanceof ProtectedStream) && !(aSource instanceof SharedStream)) {
                aSource.close();
            }
        }
        catch (ArchiveException ae) {
            try {
                if (outputStrm != null) {
                    outputStrm.close();
                }
            }
            catch (Exception ex3) {}
            // Only code 127 is recoverable. Unless the extraction was aborted, the CRC mismatch is
            // put to the user, who may accept it and keep the file; other codes propagate.
            if (ae.getCode() != 127) {
                throw ae;
            }
            if (!this.aborted) {
                this.confirmFile("The CRC checksum is incorrect.", 127, aFileAttrib, aFileName);
            }
        }
        catch (IOException ioe) {
            try {
                if (outputStrm != null) {
                    outputStrm.close();
                }
            }
            catch (Exception ex3) {}
            throw ioe;
        }
        if (!aFileName.equals("") && this.writeToFile) {
            outputStrm.close();
            // An aborted extraction removes the partial file when deleteOnAbort is set. Otherwise
            // the entry's modification time is applied, and a failure to set it is asked about
            // with code 128.
            if (this.aborted && this.deleteOnAbort) {
                try {
                    new File(aFileName).delete();
                }
                catch (Exception ex4) {}
            }
            else if (this.preserveModifiedTime) {
                try {
                    if (!new File(aFileName).setLastModified(lastModTime)) {
                        this.confirmFile("Unable to set file date.", 128, aFileAttrib, aFileName);
                    }
                }
                catch (Exception ex5) {
                    this.confirmFile("Unable to set file date.", 128, aFileAttrib, aFileName);
                }
            }
        }
        return true;
    }
    
    @Override
    protected String handleOption(final OptionSource option) throws ArchiveException {
        if (option.matches("encoding")) {
            if (option.isQuery()) {
                return this.encoding;
            }
            this.setEncoding(option.getValue());
            return "";
        }
        else if (option.matches("overwritereadonlyfiles")) {
            if (option.isQuery()) {
                return "" + this.overwriteReadonlyFiles;
            }
            this.overwriteReadonlyFiles = option.getBooleanValue();
            return "";
        }
        else if (option.matches("DeleteOnAbort")) {
            if (option.isQuery()) {
                return "" + this.deleteOnAbort;
            }
            this.deleteOnAbort = option.getBooleanValue();
            return "";
        }
        else if (option.matches("CloseStreamAfterCompress")) {
            if (option.isQuery()) {
                return "" + this.closeStreamAfterCompress;
            }
            this.closeStreamAfterCompress = option.getBooleanValue();
            return "";
        }
        else if (option.matches("CloseStreamAfterExtract")) {
            if (option.isQuery()) {
                return "" + this.closeStreamAfterExtract;
            }
            this.closeStreamAfterExtract = option.getBooleanValue();
            return "";
        }
        else if (option.matches("WriteToFile")) {
            if (option.isQuery()) {
                return "" + this.writeToFile;
            }
            this.writeToFile = option.getBooleanValue();
            return "";
        }
        else if (option.matches("PreserveModifiedTime")) {
            if (option.isQuery()) {
                return "" + this.preserveModifiedTime;
            }
            this.preserveModifiedTime = option.getBooleanValue();
            return "";
        }
        else if (option.matches("fileHashAlgorithm")) {
            if (option.isQuery()) {
                return "" + this.fileHashAlgorithm;
            }
            this.fileHashAlgorithm = option.getRawValue();
            return "";
        }
        else {
            if (option.matches("CheckForFileLocks")) {
                if (option.isQuery()) {
                    return "" + this.checkForFileLocks;
                }
                this.checkForFileLocks = option.getBooleanValue();
                return "";
            }
            else {
                return super.handleOption(option);
            }
        }
    }
    
    /**
     * Percent is 100 * bytesDone / totalBytes, or 0 with no total, so 2048 of 8192 bytes gives 25.
     * A partly filled buffer is copied to an array of exactly byteNum bytes: a final read of 1000
     * bytes into a 4096 buffer reaches the listener as 1000 bytes. A zero count or a full buffer
     * is passed as is, which lets a null buffer through.
     */
    public void reportProgress(byte[] buf, final int byteNum, final String entryName, final long bytesDone) {
        long percentage = 0L;
        if (this.totalBytes != 0L) {
            percentage = 100L * bytesDone / this.totalBytes;
        }
        if (byteNum == 0 || byteNum >= buf.length) {
            this.notifyProgress(buf, entryName, bytesDone, (int)percentage);
            return;
        }
        final byte[] newBuf = new byte[byteNum];
        System.arraycopy(buf, 0, newBuf, 0, byteNum);
        this.notifyProgress(newBuf, entryName, bytesDone, (int)percentage);
    }
    
    /**
     * Every notify method does nothing without a listener. The boolean arrays are out-parameters
     * that the listener may set.
     */
    protected void notifyProgress(final byte[] buf, final String outputFileName, final long bytesDone, final int progress) {
        if (this.progressListener != null) {
            this.progressListener.onProgress(buf, outputFileName, bytesDone, progress);
        }
    }
    
    public void notifyOverwrite(final String[] fileName, final boolean[] overwrite) {
        if (this.progressListener != null) {
            this.progressListener.onOverwrite(fileName, overwrite);
        }
    }
    
    public void notifyConfirm(final String message, final int id, final int attributes, final String name, final boolean[] accept) {
        if (this.progressListener != null) {
            this.progressListener.onConfirm(message, id, attributes, name, accept);
        }
    }
    
    public void notifyError(final int code, final boolean[] ok) {
        if (this.progressListener != null) {
            this.progressListener.onError(code, ok);
        }
    }
    
    public void notifyEvent(final int id) {
        if (this.progressListener != null) {
            this.progressListener.onEvent(id);
        }
    }
    
    /**
     * Turns archive '/' separators into the platform separator; on Unix the path comes back
     * unchanged.
     */
    protected String toPlatformPath(final String aPath) {
        return aPath.replace('/', ArchiveExtractor.separatorChar);
    }
    
    /**
     * Drops everything up to the last colon, then uses '/' as the separator. On Windows
     * "C:\dir\a.txt" becomes "/dir/a.txt".
     */
    protected String fromPlatformPath(String path) {
        final int colonPos = path.lastIndexOf(':');
        if (colonPos != -1) {
            path = path.substring(colonPos + 1);
        }
        return path.replace(ArchiveExtractor.separatorChar, '/');
    }
    
    /**
     * Accepts both separators. "/a.txt" gives "/", "a.txt" gives "", "C:\a.txt" keeps the
     * separator and gives "C:\", and "dir/a.txt" gives "dir".
     */
    protected String getParentDirectory(final String path) {
        final int sepPos = this.lastSeparatorIndex(path);
        if (sepPos == 0) {
            return path.substring(0, 1);
        }
        if (sepPos == -1) {
            return "";
        }
        if (sepPos > 1 && path.charAt(sepPos - 1) == ':') {
            return path.substring(0, sepPos + 1);
        }
        return path.substring(0, sepPos);
    }
    
    /**
     * Removes backslash escapes from square brackets, so "\[x\]" becomes "[x]".
     */
    protected String unescapeBrackets(final String str) {
        return str.replace("\\[", "[").replace("\\]", "]");
    }
    
    /**
     * "a/b\c.txt" gives "c.txt"; a path without separators is returned whole.
     */
    protected String getFileName(final String path) {
        final int sepPos = this.lastSeparatorIndex(path);
        return (sepPos == -1) ? path : path.substring(sepPos + 1);
    }
    
    /**
     * Both '\' and '/' count as separators on every platform.
     */
    protected int lastSeparatorIndex(final String path) {
        return Math.max(path.lastIndexOf('\\'), path.lastIndexOf('/'));
    }
    
    /**
     * Subclasses return true to make extractStream count bytes read instead of using a
     * SeekableStream's position.
     */
    protected boolean ignoresStreamPosition() {
        return false;
    }
}
