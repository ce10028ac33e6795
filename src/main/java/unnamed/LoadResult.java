package unnamed;

import java.io.InputStream;

/**
 * An opened picture stream and where it came from.
 */
class LoadResult {
    final InputStream stream;
    final Engine.LoadedFrom from;

    LoadResult(InputStream stream, Engine.LoadedFrom from) {
        this.stream = stream;
        this.from = from;
    }
}
