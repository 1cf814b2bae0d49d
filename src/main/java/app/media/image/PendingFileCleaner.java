package app.media.image;

import java.io.File;

/**
 * Deletes the file at {@link #path}; while {@link #deleteDeferred} is set, the deletion is only flagged.
 */
public class PendingFileCleaner {

    public static final PendingFileCleaner instance = new PendingFileCleaner();

    public boolean deleteDeferred;
    public boolean deleted;

    public String path;

    /**
     * While deletion is deferred, only the deleted flag is set and the file at path stays on disk.
     */
    public void deleteIfUnused() {
        if (deleteDeferred) {
            deleted = true;
        } else {
            deleteFile();
        }
    }

    public final void deleteFile() {
        // With a null path nothing happens and the deleted flag is left unchanged.
        if (path != null) {
            deleted = false;
            new File(path).delete();
            path = null;
        }
    }
}
