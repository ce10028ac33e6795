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
        return ContentResolver.SCHEME_FILE.equals(request.d.getScheme());
    }

    @Override
    public LoadResult load(Request request, int networkPolicy) throws IOException {
        return new LoadResult(new FileInputStream(request.d.getPath()), Engine.LoadedFrom.DISK);
    }
}
