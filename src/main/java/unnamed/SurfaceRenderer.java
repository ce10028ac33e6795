package unnamed;

import android.view.Surface;

/**
 * The video source that draws into a view's SurfaceTexture through the given Surface; the video
 * size is 0x0 until a video plays into it.
 */
public class SurfaceRenderer {
    /** Implemented by the views that show what a SurfaceRenderer draws. */
    public interface FrameCallback {
    }

    private final Surface surface;
    private int videoWidth = 0;
    private int videoHeight = 0;

    public SurfaceRenderer(Surface surface) {
        this.surface = surface;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void release() {
        surface.release();
    }
}
