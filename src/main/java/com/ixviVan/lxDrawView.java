/*
 * A custom View that draws rectangle outlines over whatever lies beneath it. drawRect replaces the
 * stored list of lxRect entries, whose x, y, w and h are fractions of the view size, and calls
 * invalidate; onDraw then scales each entry to pixels and strokes it with the shared paint. clean
 * sets a flag that makes onDraw draw nothing until the next drawLine or drawRect call. The public
 * setters lock the view itself, while the rectangle list has its own lock, so onDraw on the UI
 * thread can read the list while another thread replaces it.
 */
package com.ixviVan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class lxDrawView extends View {
    private static final String TAG = "lxDrawView";
    private Context Cntx = null;
    private final Paint paint = new Paint();
    private boolean isClean = false;

    /**
     * Mutable 2D point; the arithmetic methods return a new Pt and leave this one unchanged, and a
     * null argument counts as the origin (0, 0).
     */
    public static class Pt {
        float x = 0.f;
        float y = 0.f;

        public Pt() {
        }

        public Pt(float x, float y) {
            this.x = x;
            this.y = y;
        }

        /**
         * A null source leaves the new point at (0, 0).
         */
        public Pt(Pt cp) {
            if (cp == null) {
                return;
            }
            this.x = cp.x;
            this.y = cp.y;
        }

        public void set(float x, float y) {
            this.x = x;
            this.y = y;
        }
        /**
         * A null source leaves this point unchanged.
         */
        public void set(Pt cp) {
            if (cp == null) {
                return;
            }
            this.x = cp.x;
            this.y = cp.y;
        }

        public Pt add(Pt cp) {
            return new Pt(this.x + (cp == null ? 0 : cp.x), this.y + (cp == null ? 0 : cp.y));
        }

        public Pt sub(Pt cp) {
            return new Pt(this.x - (cp == null ? 0 : cp.x), this.y - (cp == null ? 0 : cp.y));
        }

        public Pt add(float x, float y) {
            return new Pt(this.x + x, this.y + y);
        }

        public Pt sub(float x, float y) {
            return new Pt(this.x - x, this.y - y);
        }

        /**
         * Per-axis absolute difference, e.g. (1, 5) against (4, 2) gives (3, 3).
         */
        public Pt abssub(Pt cp) {
            return new Pt(Math.abs(this.x - (cp == null ? 0 : cp.x)), Math.abs(this.y - (cp == null ? 0 : cp.y)));
        }

        /**
         * Euclidean distance, e.g. (0, 0) to (3, 4) gives 5; a null argument measures to the
         * origin.
         */
        public float distance(Pt cp) {
            return (float)(Math.sqrt(Math.pow(((cp == null) ? 0 : cp.x) - this.x, 2) + Math.pow(((cp == null) ? 0 : cp.y) - this.y, 2)));
        }

        public float distance(float x, float y) {
            return (float)(Math.sqrt(Math.pow(x - this.x, 2) + Math.pow(y - this.y, 2)));
        }

        @Override
        public String toString() {
            // Each value is padded to width 5 with one decimal, e.g. [  3.0,  12.5];
            // Locale.ENGLISH keeps '.' as the decimal separator on every device locale.
            return String.format(Locale.ENGLISH, "[%5.1f, %5.1f]", x, y);
        }
    }
    
    public lxDrawView(Context context) {
        super(context);
        Init(context);
    }

    public lxDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public lxDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }
    
    private void Init(Context context) {
        Cntx = context;
        // Default look: red, 2 px wide, outline only.
        setPaint(Color.RED, 2.f, Paint.Style.STROKE);
    }
    
    /**
     * Endpoints from the last drawLine call, copied in so that callers can reuse their own Pt
     * objects.
     */
    private final Pt pt1 = new Pt();
    private final Pt pt2 = new Pt();
    private final RectF mRectF = new RectF();
    /**
     * Guarded by its own monitor rather than the view's, because onDraw is not synchronized.
     */
    private final List<lxRect> mRectList = new ArrayList<>();
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // isClean is set by clean() and cleared by drawLine and drawRect.
        if (isClean) {
            return;
        }
        float w = getWidth();
        float h = getHeight();

        // Rectangles are stored in normalized coordinates and scaled to the view size
        synchronized (mRectList) {
            for (lxRect rect : mRectList) {
                // Example: an entry at x=0.25, y=0.5, w=0.5, h=0.25 on a 400x200 view becomes left
                // 100, top 100, right 300, bottom 150.
                mRectF.set(rect.x * w, rect.y * h, (rect.x + rect.w) * w, (rect.y + rect.h) * h);
                canvas.drawRect(mRectF, paint);
            }
        }
    }
    
    /**
     * Does not call invalidate, so the new style shows at the next redraw.
     */
    public synchronized void setPaint(@ColorInt int color, float storokeWidth, Paint.Style style) {
        paint.setColor(color);
        paint.setStrokeWidth(storokeWidth);
        paint.setStyle(style);
    }

    public synchronized void drawLine(Pt pt1, Pt pt2) {
        if (pt1 == null || pt2 == null) {
            return;
        }
        this.pt1.set(pt1);
        this.pt2.set(pt2);
        isClean = false;
        invalidate();
    }

    public synchronized void drawRect(List<lxRect> rect) {
        synchronized (mRectList) {
            // A null or empty argument clears every rectangle; otherwise the caller's lxRect
            // references are kept, not copied.
            mRectList.clear();
            if (rect != null && rect.size() > 0) {
                mRectList.addAll(rect);
            }
        }
        isClean = false;
        invalidate();
    }

    /**
     * Stored rectangles are kept, so the next drawRect or drawLine call makes them visible again.
     */
    public synchronized void clean() {
        isClean = true;
        invalidate();
    }
}
