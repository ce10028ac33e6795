/*
 * Lets the user draw a path with a finger, then plays a drone icon along the recorded points, one
 * point per 65 ms frame. Touch handling on the UI thread builds both a smoothed Path for drawing
 * and a PathTrack of points. On finger lift it starts a PlaybackThread that walks the track,
 * reports each step's displacement to the listener and posts redraws through ViewHandler. When the
 * points run out, the thread posts a clear. The thread and the UI share pathTrack, so setThread
 * stops and joins any old thread before a new touch resets the track.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lcfld.nehemehawk.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class lxPathView extends View {
    
    private Paint dronePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds the drone drawable scaled to 90 px wide in init; onDraw draws it centred on the
     * current playback position.
     */
    public  Bitmap droneBitmap = null;
 
    public interface OnPositionChangeListener {
        /**
         * relPoint is the step from the previous point to the current one, with y flipped so that
         * upward is positive; it is (0,0) when playback ends. It is called on the playback thread,
         * not the UI thread.
         */
        void onPositionChanged(lxPathView view, PointF relPoint);
    }
    
    public OnPositionChangeListener listener = null;
    
    /**
     * Points of the drawn track plus the playback cursor: index is the next point to show, and
     * lastPoint is the point shown on the previous frame.
     */
    private class PathTrack {
        /**
         * Running sum of the lengths of the segments added; reset sets it back to zero.
         */
        private double length = 0.0f;
        public boolean  playing = false;
        public int      index   = 0;
        public PointF   lastPoint = null;       // 上一个点
        public PointF   dronePos  = new PointF();  // drone当前位置
        private final List<PointF> points = new ArrayList<PointF>();
        
        /**
         * lastPoint and dronePos are left as they are, because playback writes dronePos before it
         * reads it, and writes lastPoint before the first advance call.
         */
        public void reset() {
            length = 0.0f;
            playing = false;
            index   = 0;
            points.clear();
        }
        
        /**
         * When the new point is more than 42 px from the last one, points about 20 px apart are
         * filled in so that playback, which moves one point per frame, does not jump. For example,
         * a 100 px gap gives count 5 and delta of one fifth of the gap, so four middle points land
         * at 20, 40, 60 and 80 px, and the hand point closes the gap at 100.
         */
        public void addPoint(float x, float y) {
            // On an empty track this is pointAt(-1), which returns null, so the first point skips
            // gap filling.
            PointF last = pointAt(points.size() - 1);
            PointF hand = new PointF(x, y);
            if (last != null) {
                final double gap_len = 42.0;
                double   length = Math.sqrt( Math.pow(hand.x - last.x, 2) + Math.pow(hand.y - last.y, 2) );
                this.length += length;
                if (length > gap_len) {
                    //////// Make a mild track to drone when gap is so big /////////////
                    int     count  = (int)(length / 20.0);
                    PointF  delta  = new PointF( (hand.x - last.x) / count, (hand.y - last.y) / count );
                    PointF  middle = new PointF(last.x + delta.x, last.y + delta.y);
                    // Adds count-1 points; the final step of the gap is the hand point added after
                    // the if block.
                    for (int i=1; i<count; i++) {
                        points.add( new PointF(middle.x, middle.y) );
                        middle.set(middle.x + delta.x, middle.y + delta.y);
                    }
                    Log.d("dfe", String.format(Locale.ENGLISH, "count:    %6.2f  %3d/%-3d", length,
                            count, pathTrack.size()));
                }
            }
            points.add(hand);
        }
        
        /**
         * Returns null out of range instead of throwing; both addPoint and the playback loop rely
         * on this bounds check.
         */
        public PointF pointAt(int position) {
            return position >= 0 && position < points.size() ? points.get(position) : null;
        }
        
        public int size() {
            return points.size();
        }
        
    }

    private final PathTrack pathTrack = new PathTrack();
    
    private final Paint pathPaint   = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path  path        = new Path();
    
    private Bitmap  cachedBitmap = null;
    private boolean skipDraw     = false;       // Skips one frame after the path is cleared
    
    /**
     * Holds the last accepted touch position, which each accepted move updates, not only the
     * position at ACTION_DOWN.
     */
    private PointF  touchDown    = new PointF();
    /**
     * True between ACTION_DOWN and ACTION_UP; MOVE and UP events are ignored while it is false.
     */
    private boolean drawing      = false;
    
    private PlaybackThread playbackThread = null;
    
    /**
     * The Handler binds to the looper of the thread that constructs the view, so messages sent by
     * the playback thread run on that thread.
     */
    private final ViewHandler handler = new ViewHandler(this);
    /**
     * Static with a weak reference, so queued messages do not keep the view alive; messages
     * arriving after the view is collected are dropped.
     */
    static class ViewHandler extends Handler {
        
        private WeakReference<lxPathView> viewRef;
        
        private ViewHandler(lxPathView view) { viewRef = new WeakReference<lxPathView>(view); }
        
        @Override
        public void handleMessage(Message msg) { 
            super.handleMessage(msg);
            
            Bundle  bundle = msg == null ? null : msg.getData();
            long    value  = bundle == null ? 0   : bundle.getLong("TAGLONG");
            
            lxPathView     view     = viewRef.get();
            if (msg == null || view == null) return;
            // Message 1 is sent once per playback step to redraw. Message 2 is sent when playback
            // ends, to clear the path.
            switch (msg.what) {
            case 1: view.invalidate(); break;
            case 2: view.clear();      break;
            }
        }
        
    }
    
    class PlaybackThread extends Thread {
        
        /**
         * setThread sets this and also interrupts the thread; the interrupt is what wakes a thread
         * that is blocked in sleepFrame.
         */
        public  boolean cancelled     = false;
        private double  totalDistance = 0.0f;
        private double  stepDistance  = 0.0f;
        private long    frameDelay    = 1;
        private long    lastFrameTime =   0;
        private long    startTime     =   0;
        
        @Override
        public void run() {
            // Each pass sleeps one 65 ms frame, then shows one point, so a track of N points plays
            // in about N×65 ms.
            while (!cancelled) {
                if ( sleepFrame(65) ) break;
                
                long    timeNow     = System.currentTimeMillis();
                
                // This fails once index passes the last point, or when clear() has reset playing
                // to false. For example, with 3 points, frames 1 to 3 show them and frame 4 ends
                // playback.
                if (pathTrack.playing && pathTrack.index >= 0 && pathTrack.index < pathTrack.size()) {
                    /////////////////////////////// Move the drone along the track
                    PointF dronePos = pathTrack.pointAt(pathTrack.index);
                    pathTrack.dronePos.set(dronePos.x, dronePos.y);
                    // The first point has no previous point, so no step is reported for it.
                    if      (pathTrack.index == 0) frameDelay = 1;
                    else if (pathTrack.index >  0) {
                        // advance reads the dronePos just set and the lastPoint from the previous
                        // frame, so it must run before lastPoint is updated below.
                        stepDistance  = advance(pathTrack);
                        totalDistance += stepDistance;
                        frameDelay    = 65;
                    }
                    ++pathTrack.index;
                    pathTrack.lastPoint = dronePos;
                    handler.sendEmptyMessage(1);
                }
                else {
                    // Stops the loop after this pass, posts the clear, and tells the listener that
                    // movement has stopped with a zero step.
                    cancelled = true;
                    handler.sendEmptyMessage(2);
                    if (listener != null) listener.onPositionChanged(lxPathView.this, new PointF(0, 0));
                }
            }
        }
        
        /**
         * Returns true only when interrupted, which the run loop treats as a request to stop.
         */
        private boolean sleepFrame(long millisecond) {
            try { Thread.sleep(millisecond); return false; }
            catch (InterruptedException e) {
                return true;
            }
        }
        
        private double advance(PathTrack pathTrack) {
            double  distance = 0.0f;
            
            if (pathTrack.index >= 0 && pathTrack.index < pathTrack.size()) {
                // Screen y grows downward, so y is subtracted the other way round to make upward
                // positive. For example, moving from (100,200) to (110,180) gives (10,20), a
                // distance of about 22.36.
                PointF  last = new PointF(pathTrack.dronePos.x - pathTrack.lastPoint.x, pathTrack.lastPoint.y  - pathTrack.dronePos.y);
                if (listener != null) listener.onPositionChanged(lxPathView.this, last);
                
                distance = Math.sqrt(Math.pow(last.x, 2) + Math.pow(last.y, 2));
            }
            
            return distance;
        }
    }
    
    public lxPathView(@NonNull Context context) {
        super(context);
        init(context);
    }
    
    public lxPathView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public lxPathView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private Point droneCenter;
    /**
     * Sets up the stroke and marker paints and loads the drone image. droneCenter is half the
     * scaled size, and onDraw subtracts it so the image is centred on the drone position.
     */
    private void init(Context context) {
        dronePaint .setAntiAlias(true);
        pathPaint  .setAntiAlias(true);
        pathPaint  .setStyle(Paint.Style.STROKE);
        pathPaint  .setStrokeWidth(15);
        pathPaint  .setColor(Color.WHITE);
        markerPaint.setColor(Color.RED);
        markerPaint.setStrokeJoin(Paint.Join.ROUND);
        markerPaint.setStrokeCap (Paint.Cap .ROUND);
        markerPaint.setStrokeWidth(50.0f);

        Resources res = getResources();
        Bitmap droneImg = BitmapFactory.decodeResource(res, R.drawable.drone);
        // The ratio maps any source width to 90 px, keeping the aspect ratio; a 180×120 image, for
        // example, becomes 90×60. scaleBitmap recycles droneImg, so droneImg must not be used
        // after this line.
        droneBitmap = scaleBitmap(droneImg, 90.0f/droneImg.getWidth() );
        droneCenter = new Point(droneBitmap.getWidth()/2, droneBitmap.getHeight()/2);

        Log.d("TAG", "mDroneImg: "+droneBitmap.getWidth()+" x "+droneBitmap.getHeight());

    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        
        float   width  = params.width;
        float height = params.height;
        if (width <= 0 || height <= 0) return;
    }

    /**
     * Scales width and height by the same ratio. A ratio of 0 returns the source unchanged;
     * otherwise the source is recycled once the scaled copy exists.
     */
    private Bitmap scaleBitmap(Bitmap origin, float ratio) {
        if (origin == null) return null;
        if (ratio == 0.0f)  return origin;

        int     h      = origin.getHeight();
        int     w      = origin.getWidth() ;
        float   scaleWidth = ratio;
        Log.d("TAG", "scaleBitmap: "+h+"x"+w+" "+ratio+"  "+(60/origin.getWidth()));
        float   scaleHeight = ratio;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);// 使用后乘

        Bitmap  newBM =  Bitmap.createBitmap(origin, 0, 0, w, h, matrix, false);
        if (!origin  .isRecycled()) origin  .recycle();
        return newBM;
    }

    /**
     * Empties both the drawn path and the track, which also sets playing to false. skipDraw makes
     * the next onDraw draw nothing. It runs from handler message 2 at the end of playback.
     */
    public void clear() {
        drawing   = false;
        skipDraw  = true;
        path.reset();
        pathTrack.reset();
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (skipDraw) { skipDraw = false; return; }
        
        canvas.drawPath(path, pathPaint);
        // The drone appears only during playback, and its top-left corner is offset by half the
        // bitmap size.
        if (pathTrack.playing) {
            canvas.drawBitmap(droneBitmap, pathTrack.dronePos.x - droneCenter.x, pathTrack.dronePos.y - droneCenter.y, dronePaint);
        }
    }
    
    /**
     * DOWN stops any playback and starts a new path, MOVE extends it, and UP finishes it and
     * starts playback. Returning true keeps the rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float   x = event.getX();
        float   y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            // Joins the old thread before the track is reset, so that thread never reads the
            // points while they change.
            setThread(false);
            touchDown.set(x, y);
            path.reset();
            path.moveTo  (touchDown.x, touchDown.y);
            pathTrack.reset();
            pathTrack.addPoint(x, y);
            invalidate();
            drawing = true;
        } break;
        case MotionEvent.ACTION_MOVE: {
            if (!drawing) break;

            // A move counts only when it is at least 20 px from the last accepted point on either
            // axis. For example, going from (0,0) to (15,15) is ignored, while going to (21,5) is
            // accepted.
            final float touchTolerance = 20;
            float       dx = Math.abs(x - touchDown.x);
            float       dy = Math.abs(y - touchDown.y);
            if ( dx >= touchTolerance || dy >= touchTolerance ) {
                // Uses the previous point as the control point and the midpoint as the end point,
                // which smooths the curve; the lineTo at UP then reaches the actual last touch.
                float ix = (touchDown.x + x) / 2;
                float iy = (touchDown.y + y) / 2;
                path.quadTo( touchDown.x, touchDown.y, ix, iy);
                touchDown.set(x, y);
                pathTrack.addPoint(x, y);
                invalidate();
            }
        } break;
        case MotionEvent.ACTION_UP: {
            if (!drawing) break;
            drawing = false;
            path.lineTo(x, y);
            pathTrack.addPoint(x, y);
            if (pathTrack.size() > 0) {
                // Places the drone on the first point before the thread starts, so the first frame
                // does not draw it at an old position.
                pathTrack.dronePos.set( pathTrack.pointAt(0).x, pathTrack.pointAt(0).y );
            }
            invalidate();
            // playing must be true before the thread starts, or its first check would end playback
            // at once.
            pathTrack.playing = true;
            setThread(true);
        } break;
        }
        return true;
    }
    
    /**
     * Cancels any current thread by flag and interrupt and waits for it to finish, drops the
     * clear it may have queued, then starts a new one if asked.
     */
    private void setThread(boolean start) {
        if (playbackThread != null) {
            playbackThread.cancelled = true;
            playbackThread.interrupt();
            try { playbackThread.join(); } catch (InterruptedException e) { e.printStackTrace(); }
            // After join the old thread can send nothing more, so this removal catches every clear
            // it queued.
            handler.removeMessages(2);
            playbackThread = null;
        }
        
        if (start) {
            playbackThread = new PlaybackThread();
            playbackThread.start();
        }
    }
    
    
}
