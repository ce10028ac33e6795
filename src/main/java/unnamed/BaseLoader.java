package unnamed;

import java.io.IOException;

/**
 * Opens the data of the requests it can handle.
 */
abstract class BaseLoader {
    public abstract boolean canHandle(Request request);

    public abstract LoadResult load(Request request, int networkPolicy) throws IOException;
}
