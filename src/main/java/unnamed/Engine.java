/*
 * Runs image loads on two worker threads and delivers the results on the main looper. submit first
 * cancels requests whose targets are gone or replaced; a worker then decodes the stream of the
 * first loader that can handle the request and posts the bitmap back.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs loads on two worker threads and hands each decoded picture back on the main thread. The
 * first loader that can handle a request opens it; the asset loader goes before the file loader.
 */
class Engine {
    enum LoadedFrom { DISK }

    enum Priority { NORMAL }

    final ReferenceQueue<Object> referenceQueue = new ReferenceQueue<>();

    private final List<BaseLoader> loaders;
    private final ExecutorService workers = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let a view be collected while its request is still pending.
     */
    private final Map<Object, BaseRequest<?>> pending = new WeakHashMap<>();

    Engine(Context context) {
        loaders = Arrays.asList(new AssetUriLoader(context), new FileLoader());
    }

    void submit(final BaseRequest<?> request) {
        synchronized (pending) {
            // Requests whose target has been collected are of no use any more.
            Reference<?> ref;
            while ((ref = referenceQueue.poll()) != null) {
                ((BaseRequest.TargetRef<?>) ref).request.cancelLoad();
            }
            Object target = request.getTarget();
            // A second load into the same target replaces the first, and the first is cancelled so
            // its late result cannot overwrite the new picture.
            BaseRequest<?> previous = pending.put(target, request);
            if (previous != null) previous.cancelLoad();
        }
        workers.execute(new Runnable() {
            @Override
            public void run() {
                // A request cancelled while still queued is skipped without touching any loader.
                if (request.isCancelled()) return;
                try {
                    for (BaseLoader loader : loaders) {
                        if (!loader.canHandle(request.getRequest())) continue;
                        LoadResult result = loader.load(request.getRequest(), 0);
                        final Bitmap bitmap;
                        // try-with-resources closes the stream even when decoding throws; data
                        // that is no picture gives a null bitmap, which is never delivered.
                        try (InputStream in = result.stream) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                        final LoadedFrom from = result.from;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again here because with two workers an older load can
                                // finish after a newer one for the same view.
                                if (!request.isCancelled() && bitmap != null) request.complete(bitmap, from);
                            }
                        });
                        // Only the first loader that can handle the request is used; if none can,
                        // nothing is posted and the view keeps its picture.
                        return;
                    }
                } catch (Exception e) {
                    // Any failure is logged with the tag, and the request then never completes.
                    Log.w("ImageLoader", "load failed: " + request.getTag() + " " + e);
                }
            }
        });
    }
}
