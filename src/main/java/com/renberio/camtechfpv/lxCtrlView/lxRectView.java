/*
 * Draws one green outlined rectangle over the view and reports short taps to a listener as
 * fractions of the view's size. Rectangle edges arrive as fractions of width and height and are
 * turned into pixels at the view's current size; calls made while the view has no size yet are
 * ignored. A touch gesture counts its ACTION_MOVE events, and a release with fewer than 8 moves
 * counts as a tap. reset zeroes every stored edge and asks for a redraw.
 */
package com.renberio.camtechfpv.lxCtrlView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

import unnamed.UavHandler;

public class lxRectView extends View {
    /**
     * Receives the release point divided by the view's width and height, so a point inside the
     * view maps into 0..1 on each axis.
     */
    public interface RectTouchListener {
        void onRectSelected(PointF pointF);
    }

    /**
     * Pixel edges that onDraw strokes; all zero, as after reset, gives an empty rectangle.
     */
    private float drawLeft;
    private float drawTop;
    private float drawRight;
    private float drawBottom;

    /**
     * Pixel edges written by setScaledRect from fractional input.
     */
    private float selectLeft;
    private float selectTop;
    private float selectRight;
    private float selectBottom;

    private float resetLeft;
    private float resetTop;
    private float resetRight;
    private float resetBottom;

    private Paint bluePaint;
    private Paint redPaint;
    private Paint greenPaint;

    public float ratioX = 0.06f;
    public float ratioY = 0.07f;
    public RectTouchListener listener = null;
    /**
     * ACTION_MOVE events seen since the last ACTION_DOWN, capped at 8, which is also the tap
     * threshold in onTouchEvent.
     */
    private int moveCount = 0;
    public boolean unusedFlag = false;

    /**
     * Every constructor calls this, so the paints exist before the first onDraw; all three use
     * 5-pixel stroke outlines, not fills.
     */
    private void initPaints() {
        bluePaint = new Paint();
        bluePaint.setColor(Color.BLUE);
        bluePaint.setStyle(Paint.Style.STROKE);
        bluePaint.setStrokeWidth(5);

        redPaint = new Paint();
        redPaint.setColor(Color.RED);
        redPaint.setStyle(Paint.Style.STROKE);
        redPaint.setStrokeWidth(5);

        greenPaint = new Paint();
        greenPaint.setColor(Color.GREEN);
        greenPaint.setStyle(Paint.Style.STROKE);
        greenPaint.setStrokeWidth(5);
    }

    public lxRectView(Context context) {
        super(context);
        initPaints();
    }

    public lxRectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public lxRectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public lxRectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Coordinates are already in pixels, converted by setDrawRect.
        canvas.drawRect(drawLeft, drawTop, drawRight, drawBottom, greenPaint);
    }
    /**
     * Multiplies each fraction by the current size, for example width 1000 and left 0.25 gives
     * 250; postInvalidate can be called off the UI thread.
     */
    public void setScaledRect(float left, float top, float right, float bottom) {
        int width = this.getWidth();
        int height = this.getHeight();
        if (width <= 0 || height <= 0)
            return ;

        selectLeft = width * left;
        selectTop = height * top;
        selectRight = width * right;
        selectBottom = height * bottom;

        postInvalidate();
    }

    /**
     * Clears the drawn, selected and reset edges together, then requests a redraw so the empty
     * rectangle replaces the old one.
     */
    public void reset() {
        drawLeft = 0;
        drawTop = 0;
        drawRight = 0;
        drawBottom = 0;

        selectLeft = 0;
        selectTop = 0;
        selectRight = 0;
        selectBottom = 0;

        resetLeft = 0;
        resetTop = 0;
        resetRight = 0;
        resetBottom = 0;
        postInvalidate();
    }
    /**
     * Same conversion as setScaledRect, for example height 600 and top 0.5 gives 300, but it
     * requests no redraw; the new rectangle shows on the next draw, such as one posted by
     * setScaledRect or reset.
     */
    public void setDrawRect(float left, float top, float right, float bottom) {
        int width = this.getWidth();
        int height = this.getHeight();
        if (width <= 0 || height <= 0)
            return ;

        drawLeft = width * left;
        drawTop = height * top;
        drawRight = width * right;
        drawBottom = height * bottom;
    }

    private final UavHandler.UavFrameInfo touchPoint = new UavHandler.UavFrameInfo();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        float w = getWidth();
        float h = getHeight();


        switch (event.getAction()) {
            // A cancelled gesture is treated like a release, so it can also report a tap.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                {
                    // For example a view 1000 by 500 released at (250, 100) after 3 moves reports
                    // (0.25, 0.2); 8 or more moves count as a drag and report nothing.
                    if (moveCount < 8) {
                        if (listener != null) {
                            PointF p = new PointF(x / w, y / h);
                            listener.onRectSelected(p);
                        }
                    }
                }
                break;
            // Each new gesture starts counting moves from zero.
            case MotionEvent.ACTION_DOWN:
                moveCount = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // The cap stops the counter once it reaches the threshold.
                if (moveCount < 8)
                    moveCount += 1;
        }

        Log.d("RectView", String.format(Locale.ENGLISH,"onTouchEvent: %5.1f, %5.1f %5.1f %5.1f  moveCount:%d",  x, y, w, h, moveCount));

        // Consuming every event, including ACTION_DOWN, keeps the later MOVE and UP events of the
        // gesture coming to this view.
        return true;
    }
}
