package LanveZo;

/**
 * Base of the archive components; their string settings arrive in handleOption.
 */
abstract class ArchiveBase extends ComponentBase
{
    protected boolean disposed;
    protected byte[] emptyBytes;
    protected int mode;

    ArchiveBase(final Object pool) {
        super(pool);
        this.disposed = false;
        this.emptyBytes = new byte[0];
    }

    void setMode(final int aMode) {
        this.mode = aMode;
    }

    public void dispose(final boolean disposing) {
        this.disposed = true;
    }

    /** Called between chunks of work; there is no event loop to serve in this library. */
    void processEvents(final int id) {
    }

    @Override
    protected String getProperty(final OptionSource option) throws ArchiveException {
        return this.handleOption(option);
    }

    protected String handleOption(final OptionSource option) throws ArchiveException {
        return super.getProperty(option);
    }
}
