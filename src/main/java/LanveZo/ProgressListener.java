package LanveZo;

/**
 * Receives the progress of an archive component and answers its questions. A component takes it
 * as the object handed to its constructor. The arrays carry the answer back: name[0] may be
 * changed to write elsewhere, the boolean[0] entries accept or refuse.
 */
public interface ProgressListener
{
    void onProgress(byte[] data, String name, long bytesDone, int percent);

    void onOverwrite(String[] name, boolean[] overwrite);

    void onConfirm(String message, int code, int attributes, String name, boolean[] accept);

    void onError(int code, boolean[] ok);

    void onEvent(int id);
}
