/*
 * Opens local files named by file-scheme URIs as plain streams marked as read from disk.
 */
package unnamed;

import android.content.ContentResolver;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Loads "file://" URIs of plain files.
 */
class FileLoader extends BaseLoader {

    @Override
    public boolean canHandle(Request request) {
        return ContentResolver.SCHEME_FILE.equals(request.uri.getScheme());
    }

    @Override
    public LoadResult load(Request request, int networkPolicy) throws IOException {
        // The URI's decoded path is opened; a missing file throws FileNotFoundException.
        return new LoadResult(new FileInputStream(request.uri.getPath()), Engine.LoadedFrom.DISK);
    }
}
