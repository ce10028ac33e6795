/*
 * Displays video frames on an EGL window surface, and adds touch panning, pinch zoom, fling
 * inertia and tap detection. Frames come from one of three sources: a SurfaceTexture fed through a
 * Surface, planar YUV 4:2:0 byte arrays, or a Bitmap. VR mode draws each frame twice, side by
 * side. While a recorder reports a state above 0, up to four frames are also drawn to a recording
 * surface. The SurfaceHolder callbacks create and release the EGL surface and the GL helpers.
 * Frames enter through feedYuvFrame, or through onFrameAvailable then renderFrame, and refresh
 * redraws from whichever source type the scene renderer reports. Touch handling, the RenderThread
 * fling loop and zoomAt all change the renderer's pan and zoom fields, and a Handler delays
 * single-tap reports by 300 ms so that a double tap can cancel them.
 */
package com.garsaTro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

import javax.microedition.khronos.egl.EGLSurface;

import unnamed.EglHelper;
import unnamed.SceneRenderer;
import unnamed.SurfaceRenderer;
import unnamed.TextureRenderer;
import unnamed.VideoRecorder;

public class lgXxhView extends SurfaceView implements SurfaceTexture.OnFrameAvailableListener,SurfaceHolder.Callback,SurfaceRenderer.FrameCallback {
    /**
     * Used twice, in milliseconds: as the longest gap between two ACTION_DOWN events that still
     * keeps tapCount, and as the delay of the single-click message.
     */
    private static final int ON_CLICK_TIMEOUT = 300; // 与双击区分的判断时间

    /**
     * Read on every render; assigning this public field directly does not redraw, while
     * setEnableVR does.
     */
    public boolean vrEnabled = false;        // 是否启用VR显示

    /**
     * Copied into renderer.mirrorMode by feedYuvFrame and setMirror.
     */
    public int mirror = 0;    // 翻转显示
    /**
     * Becomes renderer.displayMode when VR is off; VR forces display mode 3.
     */
    public int renderMode = 0;    // 渲染模式
    
    /**
     * Set to true only at the end of a successful surfaceCreated; every render path returns -1
     * while it is false.
     */
    private boolean surfaceReady = false;
    private Context context = null;
    private Bitmap startImg = null;

    /**
     * Packed as 0xRRGGBB; getClearRed, getClearGreen and getClearBlue unpack it, and the top byte
     * is ignored because bindAndClear always clears with alpha 1.
     */
    private int clearColor = 0;          // 背景的颜色
    public Listener listener = null;       // 用于回调的监听器

    /**
     * Set to null in init when EGL setup fails, and the surface callbacks and bindAndClear check
     * for null before using it.
     */
    private EglHelper egl = new EglHelper();                   // 支持EGL的助手类
    private EGLSurface windowSurface = null;                       // EGL窗口表面

    private Vector2 viewSize = new Vector2(); // 视图尺寸
    /**
     * Each GL name is deleted by releaseGlObjects only while it is above 0, then reset to -1.
     */
    private int texId = -1;   // 原始图像纹理
    private int fboId = -1;   // FBO对象
    private int rboId = -1;   // RBO对象
    private SceneRenderer renderer = null;                  // 负责场景渲染
    /**
     * Holds a reference to the last array passed to feedYuvFrame, not a copy.
     */
    private byte[] frameData = null;                        // 视频帧原始YUV格式数据
    /**
     * The image that refresh draws when the renderer reports source type 1.
     */
    private Bitmap bitmap = null;                           // 视频帧原始Bitmap格式数据
    /**
     * Width and height of the last YUV frame, so refresh can redraw it from the planar buffers.
     */
    private Vector2 frameSize = new Vector2();       // 视频帧原始格式数据的尺寸
    // 存放YUV各分量数据的直接缓冲区
    private ByteBuffer yBuffer = ByteBuffer.allocateDirect(10000000);  // Y数据分量
    /**
     * Capacities are fixed: a frame's width*height must fit in the Y buffer's 10,000,000 bytes,
     * and each chroma plane needs a quarter of that. For example, 1920x1080 needs 2,073,600 Y
     * bytes and 518,400 bytes per chroma plane. A larger frame makes ByteBuffer.put throw
     * BufferOverflowException.
     */
    private ByteBuffer uBuffer = ByteBuffer.allocateDirect(2500000);   // U数据分量
    private ByteBuffer vBuffer = ByteBuffer.allocateDirect(2500000);   // V数据分量
    /**
     * Frames are copied to the recording surface only while getState() is above 0 and frameCount
     * is below 4.
     */
    private VideoRecorder recorder = null;                       // 视频录制器
    /**
     * When this is null, bindAndClear returns false and the recording branch returns an error
     * code.
     */
    private EGLSurface recSurface = null;                       // 视频录制窗口
    /**
     * Viewport size used when drawing to the recording surface.
     */
    private int recWidth = 0;                          // 视频录制的宽度
    private int recHeight = 0;                          // 视频录制的高度

    /**
     * 0 means no frame has been recorded yet. The first recorded frame stores its nanoTime here,
     * and later frames measure recordElapsedNs from it.
     */
    private long recordStartNs;
    private long recordElapsedNs;
    
    /**
     * Wraps a Surface built on surfaceTexture; its video size sets the aspect ratio in VR mode.
     */
    private SurfaceRenderer surfaceRenderer = null;         // 负责SurfaceTexture视频帧渲染
    /**
     * Created on the texture id of textureDrawer. onFrameAvailable renders only when the
     * callback's texture is this instance.
     */
    private SurfaceTexture surfaceTexture = null;           // 指定的SurfaceTexture实例
    private TextureRenderer textureDrawer = null;           // 原始图像纹理绘制器

    // Touch handling
    public boolean interactive = true;
    /**
     * For example, 3 allows panning on both axes without pinch, and 7 also allows pinch scaling.
     */
    public int touchAxes = 0;    // 可用的触摸轴：bit0 X方向移动，bit1 Y方向移动，bit2 缩放
    /**
     * Velocities are in pixels per second from VelocityTracker, with Y negated so that upward is
     * positive.
     */
    private FloatPoint currentVelocity = new FloatPoint();                   // （GLView）当前移动速度
    private FloatPoint startVelocity = new FloatPoint();                   // （GLView）起始移动速度
    private VelocityTracker velocityTracker = VelocityTracker.obtain(); // 速度跟踪器
    /**
     * Milliseconds from Date, taken at the last ACTION_DOWN.
     */
    private long lastTapTime = 0;       // 上次点击事件的时间戳
    /**
     * 1 while a second pointer is down. Together with a pointer count of 2 it switches gestureMode
     * to 2.
     */
    private int pointerDownFlag = 0;       // 触摸点按下标志
    /**
     * 0 allows single-finger pan, tap and fling. 2 is set once two fingers are down and lasts
     * until the next ACTION_DOWN, so lifting one finger of a pinch does not pan, tap or fling.
     */
    private int gestureMode = 0;      // 手势模式
    /**
     * A touch with at most 10 ACTION_MOVE events still counts as a tap.
     */
    private int moveCount = 0;       // 触摸点移动累计次数
    /**
     * Reaching 2 within the timeout counts as a double click.
     */
    private int tapCount = 0;       // 点击累计次数
    private FloatPoint lastPoint = new FloatPoint();                   // 手势的上一个触摸点
    private FloatPoint currentPoint = new FloatPoint();                   // 手势的当前触摸点
    private FloatPoint moveDelta = new FloatPoint();                   // 触摸点偏移量
    /**
     * Reused by zoomAt so that each scale step needs no allocation.
     */
    Vector2 scratchA = new Vector2();
    Vector2 scratchB = new Vector2();
    /**
     * Receives events only while two pointers are down and bit 2 of touchAxes is set.
     */
    private ScaleGestureDetector scaleDetector; // 缩放手势测定

    // Render control
    private RenderThread renderThread = null;   // 渲染线程
    private boolean active = true;

    /**
     * Polls every 20 ms. In state 1 it advances the fling on each enabled axis and requests a
     * redraw. onTouchEvent sets state to 1 to start a fling and to 0 to stop one.
     */
    public class RenderThread extends Thread{
        // State：0 空闲，1 惯性移动中
        public int state = 0;

        // 执行线程监控控制
        public boolean running = true;
        // Frame timer
        private long lastFrameTime = 0L;

        /**
         * 线程工作方法
         */
        @Override
        public void run() {
            // The loop ends when running is cleared or when an interrupt lands during sleep.
            while(running){
                long time = System.currentTimeMillis();

                // 由于第一帧时间始终是0ms，因此必须动态设置第一帧时间
                if (lastFrameTime == 0) {
                    // On the first pass this makes the interval 1 ms, so the divisor below is
                    // never zero there.
                    lastFrameTime = time - 1;
                }

                // 帧间隔（毫秒）的倒数
                float dt = 1.0f / (time - lastFrameTime);
                // dt is the reciprocal of the interval in milliseconds. With the 20 ms sleep it is
                // about 1/20 = 0.05, and stepFling receives it as its time argument.
                lastFrameTime = time;


                // Any state other than 1 is normalised to 0.
                if (state != 1) {
                    state = 0;
                } else {
                    // 第一步：计算视图移动
                    boolean dirty_x = false;
                    boolean dirty_y = false;
                    if ((touchAxes & 1) == 1) {
                        dirty_x = stepFling(0, dt);
                    }
                    if ((touchAxes & 2) == 2) {
                        dirty_y = stepFling(1, dt);
                    }
                    // The fling ends when neither axis moved, either because the velocity changed
                    // sign or because panBy hit its limit.
                    if (!dirty_x && !dirty_y) {
                        state = 0;
                    }
                }

                // A redraw is requested only while a fling is still running.
                if (state != 0) {
                    requestRender();
                }

                try {
                    Thread.sleep(20);// 每隔20毫秒执行一次
                } catch (InterruptedException e) {
                    // The interrupt sent by onDetachedFromWindow usually arrives here, during the
                    // sleep.
                    break;
                }
            }

            Log.d("lgXxhView", "onDrawFrame run: 退出");
        }

        /**
         * Applies a constant deceleration of 1500 units/s² against the start velocity: v = v0 +
         * a*t, and distance = (v² - v0²) / (2a). For example, v0 = 1000 and t = 0.05 give a =
         * -1500, v = 925 and distance = (855625 - 1000000) / -3000 = 48.125.
         */
        private float computeFling(int axis, float time){
            float accelPerSecond;
            float distance;
            accelPerSecond = 1500.0f;

            if (axis == 0) {
                // 减速方向与起始速度相反
                if (startVelocity.x > 0) {
                    // A start velocity of 0 or below keeps a positive, so deceleration always
                    // opposes the motion.
                    accelPerSecond *= -1.0;
                }
                currentVelocity.x = startVelocity.x + time * accelPerSecond;
                distance = (float) ((Math.pow(currentVelocity.x, 2) - Math.pow(startVelocity.x, 2)) / (2.0f * accelPerSecond));
            }
            else {
                // 减速方向与起始速度相反
                if (startVelocity.y > 0) {
                    accelPerSecond *= -1.0;
                }
                currentVelocity.y = startVelocity.y + time * accelPerSecond;
                distance = (float) ((Math.pow(currentVelocity.y, 2) - Math.pow(startVelocity.y, 2)) / (2.0f * accelPerSecond));
            }

            return distance;
        }

        /**
         * Steps only while currentVelocity has the same sign as startVelocity, so the step after
         * the velocity crosses zero returns false. Before computing, it moves startVelocity to the
         * current speed, so each call integrates one step from the previous speed.
         */
        private boolean stepFling(int axis, float time){
            boolean isPanned;
            if (axis == 0) {
                // Check for a reverse in direction
                if (sameSign(currentVelocity.x, startVelocity.x)) {
                    startVelocity.x = currentVelocity.x;
                    float dist = computeFling(axis, time);
                    // Converts the distance into pan units; 48.125 * 0.05 / 200 is about 0.012.
                    // The fling also stops when panBy reports no movement at the pan limit.
                    isPanned = panBy(dist * 0.05f / 200.0f, 0);
                }
                else {
                    isPanned = false;
                }
            }
            else {
                // Check for a reverse in direction
                if (sameSign(currentVelocity.y, startVelocity.y)) {
                    startVelocity.y = currentVelocity.y;
                    float dist = computeFling(axis, time);
                    isPanned = panBy(0, dist * 0.05f / 200.0f);
                }
                else {
                    isPanned = false;
                }
            }

            return isPanned;
        }

        private boolean sameSign(float vel, float vel0){
            // Two zeros count as the same sign, so a zero velocity does not end the step on its
            // own.
            return ((vel > 0.0f && vel0 > 0.0f) || (vel < 0.0f && vel0 < 0.0f) || (vel == 0.0f && vel0 == 0.0f));
        }
    }

    /**
     * Turns pinch span changes into zoom steps about the focus point. The focus is measured from
     * the view centre with Y pointing up and is fixed when the pinch begins.
     */
    class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        float lastSpan = 0;
        Vector2 focusOffset = new Vector2();

        private ScaleListener() {
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            lastSpan = detector.getCurrentSpan();
            Vector2 v = viewSize.half();
            // For example, in a 1080x1920 view with the focus at (740, 560), the offset is (200,
            // 400).
            focusOffset.set(detector.getFocusX() - v.x, v.y - detector.getFocusY());
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float span = detector.getCurrentSpan();
            float diff = span - lastSpan;

            float SCALE_DELTA_SCALE = 200.0f;
            // A span that grows by 100 px raises the zoom by 0.5 before clamping.
            zoomAt(diff / SCALE_DELTA_SCALE, focusOffset);
            lastSpan = span;

            requestRender();
            // Returning false only affects the detector's own scale-factor accumulation. The delta
            // here comes from getCurrentSpan and lastSpan.
            return false;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    /**
     * Both constructors share init, so a view built from XML gets the same setup.
     */
    public lgXxhView(Context context){
        super(context);
        init(context);
    }

    public lgXxhView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    /**
     * For example, clearColor 0x336699 gives red 51/255 = 0.2, green 102/255 = 0.4 and blue
     * 153/255 = 0.6.
     */
    private float getClearRed() {
        return (((clearColor) >> 16) & 0xFF) / 255.0f;
    }

    private float getClearGreen() {
        return (((clearColor) >> 8) & 0xFF) / 255.0f;
    }

    private float getClearBlue() {
        return (((clearColor)) & 0xFF) / 255.0f;
    }


    /**
     * When EGL setup fails, init returns early. The view then registers no holder callback, starts
     * no render thread and decodes no start image, so touch handling must not rely on renderThread
     * in that case.
     */
    private void init(Context context){
        // 初始化EGL环境
        if (egl.initialize() != 0) {
            egl = null;
            return;
        }

        // Registering here makes surfaceCreated, surfaceChanged and surfaceDestroyed run for this
        // view's holder.
        getHolder().addCallback(this);

        this.context = context;
        initBuffers();
        // 设置多点触摸监测
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        renderThread = new RenderThread();
        renderThread.start();
        startImg = BitmapFactory.decodeResource(this.getResources(), com.lcfld.nehemehawk.R.drawable.startimg);
        Log.i("lgXxhView", "surfaceCreated init: StartImg");
    }

    public void setStartImg(Bitmap startImg) {
        this.startImg = startImg;
    }

    public Bitmap getStartImg() {
        return startImg;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The window surface is made current on the callback thread before any renderer is built,
        // so their GL objects live in that context. If makeCurrent fails, surfaceReady stays
        // false.
        if (egl == null) {
            return;
        }

        // 绑定当前渲染表面到EGL画布
        windowSurface = egl.createWindowSurface(holder);
        boolean success = egl.makeCurrent(windowSurface);
        if(!success){
            return;
        }
        Log.i("lgXxhView", "surfaceCreated 创建------");
        // 创建渲染器
        renderer = new SceneRenderer(null);

        // 初始化SurfaceTexture
        initSurfaceTexture();
        // Set last, after renderer and textureDrawer exist, so the render paths' checks pass only
        // on a complete setup.
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (egl == null) {
            return;
        }
        Log.i("lgXxhView", "surfaceCreated: 设置窗口:w="+width+"  h="+height);
        // bindAndClear sets the viewport again from the EGL surface size; refresh then redraws the
        // last content at the new size.
        GLES20.glViewport(0, 0, width, height);

        // 清除屏幕
        bindAndClear(0, windowSurface, getClearRed(), getClearGreen(), getClearBlue());

        // 保存视图大小并更新渲染器
        viewSize.set(width, height);

        // viewSize holds the view size in pixels, which zoomAt and ScaleListener read.
        if (renderer != null) {
            renderer.setSize(width, height);
        }

        // 重绘视图
        refresh();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // 释放所有GL对象
        releaseGlObjects();
        // GL names are deleted first while the context is still current. The helpers are released
        // and nulled next, which makes the render paths return -1, and the EGL window surface is
        // destroyed last.
        if (textureDrawer != null) {
            textureDrawer.release();
            textureDrawer = null;
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        if (surfaceRenderer != null) {
            surfaceRenderer.release();
            surfaceRenderer = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (windowSurface != null) {
            egl.destroySurface(windowSurface);
            windowSurface = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The render thread ends with the view's use; it would otherwise poll and hold the view.
        if (renderThread != null) {
            // Clearing running stops the loop at its next check, and the interrupt wakes the 20 ms
            // sleep so the thread exits promptly.
            renderThread.running = false;
            renderThread.interrupt();
        }
    }

    private void releaseGlObjects() {
        // One array is reused for each delete. Only names above 0 are deleted, because the fields
        // use -1 for "none".
        int[] tmp = new int[1];
        if (texId > 0) {
            tmp[0] = texId;
            GLES20.glDeleteTextures(1, tmp, 0);
            texId = -1;
        }
        if (fboId > 0) {
            tmp[0] = fboId;
            GLES20.glDeleteFramebuffers(1, tmp, 0);
            fboId = -1;
        }
        if (rboId > 0) {
            tmp[0] = rboId;
            GLES20.glDeleteRenderbuffers(1, tmp, 0);
            rboId = -1;
        }
    }

    private void initBuffers() {
        // 配置直接缓冲区
        yBuffer.order(ByteOrder.nativeOrder());
        uBuffer.order(ByteOrder.nativeOrder());
        vBuffer.order(ByteOrder.nativeOrder());
    }

    /**
     * 绑定并清空帧缓冲区
     * @return 绑定成功时返回true
     */
    private boolean bindAndClear(int fbo, EGLSurface surf, float clearRed, float clearGreen, float clearBlue) {
        // 前置条件
        if (egl == null || surf == null || fbo < 0) {
            // Returns false without touching GL when EGL is missing, the surface is null or the
            // framebuffer id is negative.
            return false;
        }

        // Each draw path calls this first, which lets drawing to the recording surface and drawing
        // to the window alternate within one call.
        if (!egl.makeCurrent(surf)) {
            return false;
        }

        // All callers pass 0, which binds the surface's default framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        // Covers the whole target surface; the recording path then narrows the viewport to
        // recWidth and recHeight.
        GLES20.glViewport(0, 0, egl.getWidth(surf), egl.getHeight(surf));

        GLES20.glClearColor(clearRed, clearGreen, clearBlue, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        return true;
    }

    /**
     * 提交数据帧, 数据由SurfaceTexture提供
     * @param tex SurfaceTexture（不为null）
     * @return 0:    渲染成功
            -1:     无效参数（SurfaceTexture为null、视图未就绪或渲染器未初始化）
            -2:     内部操作失败
     */
    public synchronized int renderFrame(SurfaceTexture tex) {
        // 前置条件
        if (tex == null || !surfaceReady || textureDrawer == null) {
            // Synchronized with feedYuvFrame, setEnableVR and setMirror, so a frame cannot
            // interleave with a mode change.
            return -1;
        }

        // 录制视频源到指定文件
        if (recorder != null && recorder.getState() > 0 && recorder.frameCount < 4) {
            // recordElapsedNs is updated on each recorded frame, and getRecTimeMs reports it.
            long nowNs = System.nanoTime();
            if (recordStartNs == 0) {
                recordStartNs = nowNs;
            }
            recordElapsedNs = nowNs - recordStartNs;

            // 绑定录制帧缓冲区
            if (!bindAndClear(0, recSurface, getClearRed(), getClearGreen(), getClearBlue())) {
                return -2;
            }
            GLES20.glViewport(0, 0, recWidth, recHeight);

            // Recorded frames are always full-size and centred, whatever the VR setting.
            textureDrawer.scaleX = 1.0f;
            textureDrawer.scaleY = 1.0f;
            textureDrawer.moveX = 0.0f;
            // 绘制视频帧画面
            textureDrawer.draw(tex);

            // 发送视频帧到录制表面
            egl.swapBuffers(recSurface);
            // The count advances only after the swap. Once it reaches 4, recording draws stop.
            recorder.frameCount++;
        }

        // 绘制GL图像纹理到屏幕
        renderTexture(tex);

        // Returns 0 even if renderTexture failed, because its code is not passed on.
        return 0;
    }

    /**
     * 提交数据帧, 数据由原始YUV缓冲区提供
     * @param frame 原始YUV数据缓冲区（不可为null，length >= width * height * 3 / 2）
     * @param width 原始YUV数据格式的宽
     * @param height 原始YUV数据格式的高
     * @return 0:    成功
     -1:     无效参数或内部操作失败
     **/
    public synchronized int feedYuvFrame(byte[] frame, int width, int height) {
        // 前置条件
        if (frame == null || vBuffer == null || !surfaceReady || renderer == null
                || width < 0 || height < 0) {
            // Widths and heights of 0 pass this check, but renderYuv then rejects them with no
            // drawing.
            return -1;
        }
        // 更新原始YUV数据缓冲
        frameData = frame;
        frameSize.set(width, height);
        // clear resets each buffer's position to 0, so each put writes from the start.
        yBuffer.clear();
        uBuffer.clear();
        vBuffer.clear();
        // 按4:2:0平面格式拆分YUV分量
        int wh = width * height;
        // Planar 4:2:0 layout: for a 4x2 frame, wh = 8, so Y is bytes 0–7, U is bytes 8–9 and V is
        // bytes 10–11, 12 bytes in all.
        yBuffer.put(frame, 0, wh);
        uBuffer.put(frame, wh, wh / 4);
        vBuffer.put(frame, wh * 5 / 4, wh / 4);
        // Mirroring is pushed to the renderer on every frame, so changes made through the public
        // field take effect on the next frame.
        renderer.mirrorMode = mirror;
        // 录制视频源到指定文件
        if (recorder != null && recorder.getState() > 0 && recorder.frameCount < 4) {
            long nowNs = System.nanoTime();
            if (recordStartNs == 0) {
                recordStartNs = nowNs;
            }
            recordElapsedNs = nowNs - recordStartNs;
            // 绑定录制帧缓冲区
            if (!bindAndClear(0, recSurface, getClearRed(), getClearGreen(), getClearBlue())) {
                return -1;
            }
            GLES20.glViewport(0, 0, recWidth, recHeight);
            textureDrawer.scaleX = 1.0f;
            textureDrawer.scaleY = 1.0f;
            // The recording draw uses offset 0 and display mode 0; renderYuv sets both again for
            // the window.
            renderer.offsetX = 0.0f;
            renderer.displayMode = 0;
            // Draw video frame
            renderer.draw(yBuffer, uBuffer, vBuffer, width, height);
            // 发送视频帧到录制表面
            egl.swapBuffers(recSurface);
            recorder.frameCount++;
        }
        // 绘制原始YUV图像到屏幕
        renderYuv(yBuffer, uBuffer, vBuffer, width, height);

        // renderYuv's code is not passed on, so success here means only that the frame was
        // accepted.
        return 0;
    }

    /**
     * 刷新视图
     */
    public void refresh() {
        // Redraws the last content by source type: 1 uses the bitmap field, 2 uses the YUV buffers
        // at frameSize, and 3 uses the SurfaceTexture. Any other type draws nothing.
        if (renderer != null) {
            Log.d("lgXxhView", "refresh: "+renderer.getSourceType());
            if (renderer.getSourceType() == 1) {
                renderBitmap(bitmap);
            } else if (renderer.getSourceType() == 2) {
                renderYuv(yBuffer, uBuffer, vBuffer, (int) frameSize.x, (int) frameSize.y);
            } else if (renderer.getSourceType() == 3 && textureDrawer != null) {
                renderTexture(surfaceTexture);
            }
        }
    }

    /**
     * 启用或禁用VR模式
     */
    public synchronized void setEnableVR(boolean enable) {
        vrEnabled = enable;
        // Redraws at once so the new layout shows without waiting for a frame.
        refresh();
    }

    /**
     * 设置镜像效果
     */
    public synchronized void setMirror(int mirrorParams) {
        mirror = mirrorParams;
        if (renderer != null) {
            // Applied to the renderer here; texture frames drawn through textureDrawer do not read
            // it.
            renderer.mirrorMode = mirror;
        }
        refresh();
    }

    /**
     * 基于SurfaceTexture渲染一帧画面
     * @param texture SurfaceTexture实例
     * @return 0:    渲染成功
     -1:     无效参数（SurfaceTexture不能为null、渲染器已完成初始化等）
     -2:     内部操作失败
     */
    private int renderTexture(SurfaceTexture texture) {
        // Preconditions
        if (texture == null || !surfaceReady || textureDrawer == null || surfaceRenderer == null) {
            // surfaceRenderer is required because VR mode takes the source aspect from its video
            // size.
            return -1;
        }

        if (!bindAndClear(0, windowSurface, getClearRed(), getClearGreen(), getClearBlue())) {
            return -2;
        }

        GLES20.glViewport(0, 0, egl.getWidth(windowSurface), egl.getHeight(windowSurface));

        // Side by side: each copy is drawn at half width, and scaleY keeps the source aspect. For
        // example, a 1920x1080 window and a 1280x720 video give scaleY = (1920*720/1280/1080)*0.5
        // = 0.5, so each copy is 960x540, which is 16:9.
        if (vrEnabled) {
            // In VR mode, split the view
            float vSx, vSy;
            vSx = surfaceRenderer.getVideoWidth();
            vSy = surfaceRenderer.getVideoHeight();

            float nSx = egl.getWidth(windowSurface);
            float nSy = egl.getHeight(windowSurface);

            // Always draw left and right
            textureDrawer.scaleX = 0.5f;
            textureDrawer.scaleY = (nSx * vSy / vSx / nSy) * textureDrawer.scaleX;

            // Offset to see both left and right halves of the buffer
            textureDrawer.moveX = -0.25f;
            textureDrawer.draw(texture);

            textureDrawer.moveX = 0.25f;
            textureDrawer.draw(texture);
        } else {
            // Resets the scale and offset that VR mode may have changed on the shared drawer.
            textureDrawer.scaleX = 1.0f;
            textureDrawer.scaleY = 1.0f;
            textureDrawer.moveX = 0.0f;
            textureDrawer.draw(texture);
        }

        // 发送视频帧到窗口缓冲区
        egl.swapBuffers(windowSurface);

        return 0;
    }

    /**
     * 基于BitMap渲染一张图片
     * @param image Bitmap实例
     * @return 0:    渲染成功
     -1:     无效参数（Bitmap不能为null、渲染器已完成初始化等）
     -2:     内部操作失败
     */
    private int renderBitmap(Bitmap image) {
        // 前置条件
        if (image == null || !surfaceReady || renderer == null) {
            // VR aspect comes from the bitmap field's size; refresh passes that same bitmap as
            // image.
            return -1;
        }
        if (!bindAndClear(0, windowSurface, getClearRed(), getClearGreen(), getClearBlue())) {
            return -2;
        }

        GLES20.glViewport(0, 0, egl.getWidth(windowSurface), egl.getHeight(windowSurface));

        // For example, renderMode 1 gives display mode 1 when VR is off and 3 when VR is on.
        renderer.displayMode = vrEnabled ? 3 : renderMode;
        // 在VR模式下分隔视图
        if (vrEnabled) {
            float vSx, vSy;
            vSx = bitmap.getWidth();
            vSy = bitmap.getHeight();

            float nSx = egl.getWidth(windowSurface);
            float nSy = egl.getHeight(windowSurface);

            renderer.scaleX = 0.5f;
            renderer.scaleY = (nSx * vSy / vSx / nSy) * renderer.scaleX;

            // Offset to see both left and right halves of the buffer
            renderer.offsetX = -0.25f;
            renderer.draw(image);

            renderer.offsetX = 0.25f;
            renderer.draw(image);
        } else {
            renderer.offsetX = 0.0f;
            renderer.draw(image);
        }

        // 发送画面到窗口缓冲区
        egl.swapBuffers(windowSurface);

        return 0;
    }

    private int renderYuv(Buffer y, Buffer u, Buffer v, int width, int height) {
        // 前置条件
        if (y == null || u == null || v == null || !surfaceReady || renderer == null
                || width < 1 || height < 1) {
            // Both dimensions must be at least 1; they also give the source aspect in VR mode.
            return -1;
        }

        if (!bindAndClear(0, windowSurface, getClearRed(), getClearGreen(), getClearBlue())) {
            return -2;
        }

        GLES20.glViewport(0, 0, egl.getWidth(windowSurface), egl.getHeight(windowSurface));

        renderer.displayMode = vrEnabled ? 3 : renderMode;

        // 在VR模式下分隔视图
        if (vrEnabled) {
            float nSx = egl.getWidth(windowSurface);
            float nSy = egl.getHeight(windowSurface);

            // Always draw left and right
            renderer.scaleX = 0.5f;
            // For example, a 2400x1080 window and a 640x480 frame give scaleY =
            // (2400*480/640/1080)*0.5 ≈ 0.833, so each copy is 1200x900, which is 4:3.
            renderer.scaleY = (nSx * height / width / nSy) * renderer.scaleX;

            // Offset to see both left and right halves of the buffer
            renderer.offsetX = -0.25f;
            renderer.draw(yBuffer, uBuffer, vBuffer, width, height);

            renderer.offsetX = 0.25f;
            renderer.draw(yBuffer, uBuffer, vBuffer, width, height);
        } else {
            renderer.offsetX = 0.0f;
            renderer.draw(yBuffer, uBuffer, vBuffer, width, height);
        }

        // 发送视频帧到窗口缓冲区
        egl.swapBuffers(windowSurface);

        return 0;
    }

    /**
     * 获取录制状态
     * @return 录制器的状态，无录制器时为0
     */
    public int getRecState() {
        return recorder != null ? recorder.getState() : 0;
    }

    /**
     * 获取录制时间
     * @return 毫秒单位
     */
    public long getRecTimeMs() {
        // Converts nanoseconds to milliseconds; for example, 2,500,000,000 ns gives 2500.
        return recordElapsedNs / 1000000;
    }

    /**
     * 创建新的TextureRenderer和SurfaceTexture，必须在GL上下文中调用
     * @return 布尔值，表示成功
     */
    public boolean initSurfaceTexture() {
        // Needs a current GL context, which surfaceCreated provides. The drawer is initialised
        // first so that its texture id exists for the SurfaceTexture. Always returns true.
        textureDrawer = new TextureRenderer();
        textureDrawer.init();
        // 初始化SurfaceTexture
        surfaceTexture = new SurfaceTexture(textureDrawer.getTextureId());
        surfaceTexture.setOnFrameAvailableListener(this);
        // 初始化SurfaceRenderer
        surfaceRenderer = new SurfaceRenderer(new Surface(surfaceTexture));

        return true;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if(surfaceTexture == null){
            return;
        }
        // Latches the newest image into the external texture before any draw. This is done for
        // every texture passed in, including ones this view does not render.
        surfaceTexture.updateTexImage();
        // 仅渲染本视图自己的SurfaceTexture
        if (surfaceTexture == this.surfaceTexture) {
            renderFrame(surfaceTexture);
        }
    }

    /**
     * 请求重绘（空实现，可由子类覆盖）
     */
    public void requestRender() {
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 交互是否禁用
        if (!interactive) {
            // Consumes the event without effect while interaction is disabled.
            return true;
        }

        // Becomes 2 only on a double tap; single taps are reported later through the handler with
        // code 1.
        int gesture = -1;
        int pointerCount = ev.getPointerCount();
        currentPoint.set(ev.getX(), ev.getY());

        // 跟踪当前点的速度
        velocityTracker.addMovement(ev);

        // 处理多点触摸状态
        switch (ev.getAction()) {
            // 单点触摸
            case MotionEvent.ACTION_DOWN:
                // 退出惯性计算
                renderThread.state = 0;
                // A new touch stops any running fling.
                lastPoint.set(currentPoint.x, currentPoint.y);
                pointerDownFlag = 0;
                gestureMode = 0;
                moveCount = 0;

                // 每300ms单击时间间隔
                long time = (new Date()).getTime();
                // For example, downs at 1000 and 1250 ms differ by 250, so tapCount is kept; downs
                // at 1000 and 1400 ms differ by 400, so it is reset.
                if ((time - lastTapTime) >= ON_CLICK_TIMEOUT) {
                    tapCount = 0;
                }
                lastTapTime = time;
                break;

            case MotionEvent.ACTION_POINTER_2_DOWN:// 多点触摸
                pointerDownFlag = 1;
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
                pointerDownFlag = 0;
                break;

            case MotionEvent.ACTION_UP:
                // The first tap schedules the single-click message. A second tap inside the
                // timeout cancels it and is handled as a double click instead.
                if (gestureMode == 0) {
                    boolean doubleClick = false;
                    if (moveCount <= 10) {
                        tapCount++;
                        if (tapCount >= 2) {
                            handler.removeMessages(MSG_ON_CLICK_TIMEOUT);
                            tapCount = 0;   // 计算完手势必须归零
                            // 双击监听
                            onDoubleClick();

                            doubleClick = true;
                            gesture = 2;
                        } else {
                            handler.sendEmptyMessageDelayed(MSG_ON_CLICK_TIMEOUT, ON_CLICK_TIMEOUT);
                        }
                    }

                    if (!doubleClick) {
                        // Units of 1000 give pixels per second, capped at 8000.
                        velocityTracker.computeCurrentVelocity(1000, 8000.0f);
                        float xSpeed, ySpeed;
                        xSpeed = velocityTracker.getXVelocity();
                        ySpeed = velocityTracker.getYVelocity();

                        startVelocity.set(xSpeed, ySpeed * -1);

                        // Check for a minimal speed to kick a fling
                        if (Math.abs(startVelocity.x) > 400.0f
                                || Math.abs(startVelocity.y) > 400.0f) {
                            renderThread.state = 1;
                        } else {
                            renderThread.state = 0;
                        }

                        // 取消点击通知
                        if (renderThread.state == 1) {
                            // Starting a fling cancels the pending single click, so a flick is not
                            // reported as a tap. currentVelocity is seeded so the first sameSign
                            // check passes.
                            handler.removeMessages(MSG_ON_CLICK_TIMEOUT);

                            currentVelocity.set(startVelocity.x, startVelocity.y);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if (gestureMode == 0) {
                    moveCount++;
                    // direction
                    moveDelta.set((currentPoint.x - lastPoint.x) * 0.25f, (lastPoint.y - currentPoint.y) * 0.25f);//0.25f为灵敏度

                    // 未启用的轴不移动
                    if ((touchAxes & 1) != 1) {
                        moveDelta.x = 0;
                    }

                    if ((touchAxes & 2) != 2) {
                        moveDelta.y = 0;
                    }

                    // Moves are scaled by 0.25, then by 1/200, into pan units; a finger moving 80
                    // px right pans by 0.1.
                    panBy(moveDelta.x / 200.0f, moveDelta.y / 200.0f);
                    // Updated after each move so every delta is relative to the previous event.
                    lastPoint.set(currentPoint.x, currentPoint.y);
                    requestRender();
                }
                break;
        }

        if (pointerDownFlag == 1 && pointerCount == 2) {
            // From here until the next ACTION_DOWN, single-finger pan, tap and fling are disabled,
            // and any fling is stopped.
            gestureMode = 2;
            renderThread.state = 0;

            // For free scale mode
            if ((touchAxes & 4) == 4) {
                scaleDetector.onTouchEvent(ev);
            }
        }
        // 触屏事件通知
        if (listener != null && gesture == 2) {
            // Double taps are reported synchronously here.
            listener.onGesture(this, gesture);
        }

        return true;
    }

    /**
     * 缩放视图
     * @param scale 相对缩放比例
     * @param focalPoint 缩放时的视图局部坐标点
     * @return boolean 当视图实际发生缩放时，返回true。当视图已经达到缩放极限时，返回false
     */
    public boolean zoomAt(float scale, Vector2 focalPoint) {
        // scale is first clamped so the zoom stays within [1, maxZoom]. For example, zoom 1.2 with
        // scale -0.5 becomes scale -0.2 and ends at 1.0.
        if (renderer == null) {
            return false;
        }

        if (renderer.zoom + scale <= 1.0f) {
            scale = 1.0f - renderer.zoom;
        } else if (renderer.zoom + scale >= renderer.maxZoom) {
            scale = renderer.maxZoom - renderer.zoom;
        }

        // Only exact right angles match; any other rotation, including negative remainders,
        // changes the zoom without the compensating pan.
        int rot = (int) (renderer.rotation % 360.0);
        switch (rot) {
            case 0:
                // Each case pans by (scratchB - focalPoint) * scale / zoom / viewSize per axis,
                // with the signs depending on rotation. It uses the zoom before the update, so a
                // scale clamped to 0 pans nothing.
                scratchB.set(renderer.getHeight() * viewSize.x, renderer.getWidth() * viewSize.y);
                scratchA.set(scratchB.x - focalPoint.x, scratchB.y - focalPoint.y);
                panBy(scratchA.x * scale / renderer.zoom / viewSize.x, scratchA.y * scale / renderer.zoom / viewSize.y);
                break;

            case 90:
                scratchB.set(renderer.getWidth() * viewSize.x, renderer.getHeight() * viewSize.y);
                scratchA.set(-focalPoint.x - scratchB.x, scratchB.y - focalPoint.y);
                panBy(scratchA.x * scale / renderer.zoom / viewSize.x, scratchA.y * scale / renderer.zoom / viewSize.y);
                break;

            case 180:
                scratchB.set(renderer.getHeight() * viewSize.x, renderer.getWidth() * viewSize.y);
                scratchA.set(-scratchB.x - focalPoint.x, -scratchB.y - focalPoint.y);
                panBy(scratchA.x * scale / renderer.zoom / viewSize.x, scratchA.y * scale / renderer.zoom / viewSize.y);
                break;

            case 270:
                scratchB.set(renderer.getWidth() * viewSize.x, renderer.getHeight() * viewSize.y);
                scratchA.set(-focalPoint.x - scratchB.x, -scratchB.y - focalPoint.y);
                panBy(scratchA.x * scale / renderer.zoom / viewSize.x, scratchA.y * scale / renderer.zoom / viewSize.y);
                break;
        }

        renderer.zoom += scale;

        // 检查有效范围
        if (renderer.zoom <= 1.0f) {
            renderer.zoom = 1.0f;
        } else if (renderer.zoom >= renderer.maxZoom) {
            renderer.zoom = renderer.maxZoom;
        }

        // 缩放发生变化时，回调监听
        if (listener != null) {
            // The listener is notified on every call, even when the clamp left the zoom unchanged.
            listener.onViewChanged(this);
        }

        // Returns false whenever the zoom sits within 1e-5 of either limit, including on the call
        // that just reached it.
        return !(Math.abs(renderer.zoom - 1.0f) < 0.00001f || Math.abs(renderer.zoom - renderer.maxZoom) < 0.00001f);
    }

    /**
     * 移动视图
     * @param x X轴偏移量
     * @param y Y轴偏移量
     * @return 视图实际发生移动时返回true
     */
    public boolean panBy(float x, float y) {
        // Read once: the UI thread may drop the renderer while a fling runs here.
        final SceneRenderer renderer = this.renderer;
        // 渲染器尚未完成初始化
        if (renderer == null) {
            return false;
        }

        // 计算平移限制
        float lx = renderer.panLimitX();
        float ly = renderer.panLimitY();

        // 检查有效范围
        if (renderer.panX + x <= -lx) {
            x = -lx - renderer.panX;
        } else if (renderer.panX + x >= lx) {
            x = lx - renderer.panX;
        }
        if (renderer.panY + y <= -ly) {
            y = -ly - renderer.panY;
        } else if (renderer.panY + y >= ly) {
            y = ly - renderer.panY;
        }

        // 更新
        renderer.panX += x;
        renderer.panY += y;
        // 0.0001误差
        return Math.abs(x - 0.0f) > 0.0001 || Math.abs(y - 0.0f) > 0.0001;
    }

    // 单击超时消息与重绘消息
    private static final int MSG_ON_CLICK_TIMEOUT = 0x5555;
    /**
     * Message ids for the handler: a single-click timeout and a redraw request that runs refresh.
     */
    private static final int REDRAW = 0x5556;
    /**
     * Only logs; the listener hears about double taps through onGesture in onTouchEvent.
     */
    private  void onDoubleClick(){
        Log.d("lgXxhView", "lgOnDoubleClick: 双击");
    }

    /**
     * Built with the no-argument Handler constructor, so messages run on the Looper of the thread
     * that constructs the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_ON_CLICK_TIMEOUT:
                    // Clears any other pending timeout, so one single click is reported once.
                    handler.removeMessages(MSG_ON_CLICK_TIMEOUT);

                    // 单击监听
                    Log.d("lgXxhView", "handleMessage: 单击");
                    if (listener != null) {
                        listener.onGesture(lgXxhView.this, 1);
                    }

                    break;
                case  REDRAW:
                    // A redraw request is dropped until the renderer exists.
                    if (renderer == null) {
                        return;
                    }
                    // Refresh scene
                    refresh();
                    break;
            }
        }
    };

    // 视图回调接口
    public interface Listener{
        void onViewChanged(lgXxhView view);
        void onGesture(lgXxhView view, int gesture);
    }

    /**
     * half returns a new instance; the fields are package-private and are read directly by the
     * view.
     */
    public static class Vector2{
        float x = 0;
        float y = 0;

        public Vector2(){
        }

        public Vector2(float x, float y){
            this.x = x;
            this.y = y;
        }

        public void set(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public Vector2 half() {
            return new Vector2(x / 2, y / 2);
        }
    }
    /**
     * An inner class, so each instance holds a reference to the enclosing view; it holds touch
     * points and velocities.
     */
    public class FloatPoint {
        public float x = 0.0f;
        public float y = 0.0f;

        public FloatPoint() {
            x = 0.0f;
            y = 0.0f;
        }

        public void set(float nx, float ny) {
            x = nx;
            y = ny;
        }
    }
}
