/*
 * Holds the settings shared by every kind of load request, plus cancelled and completed flags that
 * subclasses update. The target is held weakly through a TargetRef registered on the engine's
 * reference queue, so once the target is garbage collected the reference is enqueued and still
 * leads back to its request. Subclasses supply delivery through complete and cancellation of the
 * underlying work through cancelLoad.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

abstract class BaseRequest<T> {

    final Engine engine;
    final Request request;
    final WeakReference<T> target;
    final boolean skipMemoryCache;
    final int memoryPolicy;
    final int resourceId;
    final int errorResId;
    final Drawable placeholder;
    final Object tagKey;
    final String tag;

    boolean cancelled;
    boolean completed;

    BaseRequest(Engine engine, T target, Request request, int memoryPolicy,
                int resourceId, int errorResId, Drawable placeholder, String key, Object tag,
                boolean skipMemoryCache) {
        this.engine = engine;
        this.request = request;
        // With a null target no reference is created, and getTarget then returns null.
        this.target = target == null ? null : new TargetRef<T>(this, target, engine.referenceQueue);
        this.memoryPolicy = memoryPolicy;
        this.resourceId = resourceId;
        this.errorResId = errorResId;
        this.skipMemoryCache = skipMemoryCache;
        this.placeholder = placeholder;
        // The field named tag stores the key argument, while the tag argument goes into tagKey
        // below.
        this.tag = key;
        // When no tag is given, the request itself serves as the tag key, so untagged requests
        // never share a key.
        this.tagKey = (tag != null ? tag : this);
    }

    abstract void complete(Bitmap result, Engine.LoadedFrom from);

    abstract void cancelLoad();

    void cancel() {
        // Only sets the flag; stopping the load itself is left to cancelLoad.
        cancelled = true;
    }

    Request getRequest() { return request; }

    /**
     * May return null even when a target was given, once the weakly held target has been
     * collected.
     */
    T getTarget() { return target == null ? null : target.get(); }

    String getTag() { return tag; }

    boolean isCancelled() { return cancelled; }

    boolean isCompleted() { return completed; }

    int getMemoryPolicy() { return memoryPolicy; }

    int getResourceId() { return resourceId; }

    Engine getEngine() { return engine; }

    Engine.Priority getPriority() { return request.priority; }

    Object getTagKey() { return tagKey; }

    /**
     * Keeps a strong link to its request, so code polling the queue can tell which request lost
     * its target.
     */
    static class TargetRef<M> extends WeakReference<M> {
        final BaseRequest request;

        public TargetRef(BaseRequest request, M referent, ReferenceQueue<? super M> q) {
            super(referent, q);
            this.request = request;
        }
    }
}  // BaseRequest
