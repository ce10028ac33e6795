/*
 * A SurfaceView that passes its drawing surface to a native rendering context, held as a long
 * handle, and forwards image input, view transforms, filters, snapshots and recording to that
 * context. init creates the context from a manifest meta-data value, registers the view as its own
 * surface callback and sets up pinch detection. surfaceCreated starts a thread that paces render
 * requests, and surfaceDestroyed stops that thread before notifying native code. Frames pushed
 * through set(...) are timestamped so that getCurFps can count those from the last second. Touches
 * become pan, clamped zoom and single- or double-tap callbacks, and snapshot pixels come back
 * through onSnapshotCbk to be saved as JPEG.
 */
package com.briviLio;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.briviLio.lxFilter.lxFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import unnamed.FileHelper;
import unnamed.VideoEncoderCore;

public class lxEglView extends SurfaceView implements SurfaceHolder.Callback{
	static {
		// The library is loaded in the static initializer so the native methods resolve before any
		// constructor reaches ntvCreate.
		System.loadLibrary("lxEglView");
	}
	private final static String TAG = "lxEglView";
	private Context mCntx = null;
	/**
	 * Native context handle passed as the first argument to every ntv call. destroy sets it to 0,
	 * and no method checks for 0 before using it.
	 */
	private long lxCntx = 0;

	/**
	 * Bounds that setRanderFps clamps to. They give render intervals of 1000/20 = 50 ms and
	 * 1000/45 = 22 ms under integer division.
	 */
	private final static int            lxFpsMin = 20 ;
	private final static int            lxFpsMax = 45 ;
	/**
	 * Arrival times of frames pushed through set(...). The list has its own lock because set runs
	 * on the caller's thread while getCurFps also runs on the render thread.
	 */
	private final List<Long> fpsList = new ArrayList<>();
	private void addFps(){ synchronized (fpsList){ fpsList.add(System.currentTimeMillis());}}
	/**
	 * Removes timestamps older than 1000 ms, then returns how many remain. For frames at 0, 400
	 * and 900 ms queried at 1300 ms, the 0 entry goes (1300 > 1000) and the result is 2.
	 */
	public int getCurFps(){
		synchronized (fpsList){
			Long tms = System.currentTimeMillis();
			// 删除一秒以上的帧数
			Iterator<Long> it = fpsList.iterator();
			while(it.hasNext()){
				Long s = it.next();
				if(tms - s > 1000)
					it.remove();
			}
			return fpsList.size();
		}
	}

	public Callback mCbk = null;
	public interface Callback{
		void onlxEglViewScaleCenterPoint(lxPt2f vpt);
	}
	/**
	 * When true, the render thread issues each render and requestRender() does nothing. When
	 * false, only explicit requestRender() calls draw.
	 */
	public boolean bAutoRander = true ;
	private long mRanderFps    = lxFpsMin ;
	public void setRanderFps(int inVal){
		// Clamps the rate into [20, 45], so 60 becomes 45 and 10 becomes 20.
		mRanderFps = inVal < lxFpsMin ? lxFpsMin : (inVal > lxFpsMax ? lxFpsMax : inVal);
	}
	
	private RanderThread mThread  = null;
	/**
	 * destroyCmdThread runs first and nulls mThread, so the null check always passes and each
	 * surface creation gets a fresh thread.
	 */
	private void createCmdThread(){
		destroyCmdThread();
		if(mThread == null){
			mThread = new RanderThread() ;
			mThread.start(); 
		}
	}
	
	/**
	 * Clears the loop flag and interrupts the sleep so the loop breaks. It does not wait for the
	 * thread to end.
	 */
	private void destroyCmdThread(){
		if(mThread != null){
			mThread.IsRun = false ;
			mThread.interrupt();
			mThread = null;
		}
	}

	// 自动渲染线程
	class RanderThread extends Thread{
		/**
		 * Cleared by destroyCmdThread to end the loop in run().
		 */
		public boolean IsRun = true ;
		private long mRanderTms = 0 ;
		@Override
		public void run() {
			// Resets the rate to the minimum each time the thread starts, so a rate set before the
			// surface existed is replaced by 20.
			setRanderFps(lxFpsMin);
			while(IsRun){
				try {
					// Polls every millisecond. An interrupt during the sleep throws and breaks out
					// of the loop.
					Thread.sleep(1);
				} catch (Exception e) {
					break;
				}
				long tms = System.currentTimeMillis();
				long interval = 1000 / mRanderFps;
				// The gap must exceed the interval, so at 20 fps requests go out at least 51 ms
				// apart.
				if(tms - mRanderTms > interval){
					mRanderTms = tms;
					// The return value is ignored. The call prunes old timestamps so fpsList does
					// not grow while frames keep arriving.
					getCurFps();
					if(bAutoRander) { ntvRequestRender(lxCntx); }
				}
			}
			Log.w(TAG, "退出自动渲染线程！");
		}
	}
	
	/**
	 * Set only by the snapshot overload that takes a callback. The plain overload leaves it alone,
	 * so an earlier callback still receives later results.
	 */
	private SnapshotCbk mSnapshotCbk = null ;
	private VideoEncoderCore mHwEncoder = null ;
	/**
	 * Tracks only what setVr3d last applied. setContentMode changes native mode without updating
	 * this flag.
	 */
	private boolean bVr3d = false;
	public interface SnapshotCbk{
		void onSnapshotCbk(int code, int width, int height, int scaledWidth, int scaledHeight, int type, int[] vals, String path);
	}

	public lxEglView(@NonNull Context context) {
		super(context);
		init(context);
	}
	public lxEglView(@NonNull Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public lxEglView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	private void init(@NonNull Context context){
		mCntx = context ; 
		// The key is read from the application's manifest meta-data. getInfo returns null when the
		// package lookup fails, and that null is passed on unchanged.
		lxCntx = ntvCreate(lxEglView.getInfo(mCntx, "LXLIB_SIGKEY"));
		getHolder().addCallback(this);
		// Sends the default limits 1 and 50 to native code, matching the mSclMin and mSclMax
		// values that onSetScale clamps against.
		this.setLimtScale(mSclMin, mSclMax);
		scaleGestureDetector = new ScaleGestureDetector(mCntx, new MyScaleGestureDetector()) ;
	}

	/**
	 * Returns the string stored under key in the application's meta-data, or null if the
	 * package-name lookup throws.
	 */
	public static String getInfo(Context context, String key)  {
		String value = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			value = appInfo.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value ;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The native surface is set up before the thread starts, so the first automatic render
		// request already has a surface.
		ntvSurfaceCreated(lxCntx, holder.getSurface());
		createCmdThread();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The window size is kept so the pinch focus point can be expressed as a fraction of the
		// view.
		this.WinSize.set(width,height);
		ntvSurfaceChanged(lxCntx, holder.getSurface(), width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The render thread is stopped first so it stops issuing requests before native code tears
		// down the surface.
		destroyCmdThread();
		ntvSurfaceDestroyed(lxCntx);
	}
	//------------------------------------------- 工具 ----------------------------------

	// 获取时间,单位微秒
	public native static long getTimeUs();
	// 获取系统时间
	public native static lxTm getTm(boolean local);
	
	//------------------------------------------- 基础操作 ----------------------------------
	public void destroy(){ 
		// Afterwards the view keeps calling native methods with a 0 handle if it is used again.
		ntvDestroy(lxCntx);
		lxCntx = 0;
	}
	public void addRunnable(Runnable mRun){ ntvAddRunnable(lxCntx, mRun); }
	/**
	 * Skipped in auto mode, where the render thread's next tick draws instead.
	 */
	public void requestRender(){ if(!bAutoRander) { ntvRequestRender(lxCntx); } }
	/**
	 * The set overloads and stopRecord lock on the view, so a frame push and an encoder teardown
	 * never run at the same time. Each frame is counted for getCurFps before being handed to
	 * native code.
	 */
	public synchronized int set(int intTxtColor){ addFps(); return ntvSetColor(lxCntx, intTxtColor) ; }
	public synchronized int set(Bitmap inbitmap){ addFps(); return ntvSetBitmap(lxCntx, inbitmap) ; }
	// 传入YUV420P数据
	public synchronized int set(byte[] yuv420p, int width, int height){ addFps(); return ntvSetYuv420p(lxCntx, yuv420p, width, height); }
	// 传入YUV数据, marr 为排列方式
	public synchronized int set(byte[] yuv422, int width, int height, int marr){ addFps(); return ntvSetYuv(lxCntx, yuv422, width, height, marr); }


	//--------------------------------------- 抓拍 --------------------------------------
	public void snapshot(int code, int width, int height, String path){
		ntvSnapshot(lxCntx, code, width, height, path);
		// Under auto rendering this request does nothing, and the capture waits for the render
		// thread's next tick.
		this.requestRender();
	}
	public void snapshot(int code, int width, int height, String path, SnapshotCbk inSnapshotCbk){
		mSnapshotCbk = inSnapshotCbk ;
		ntvSnapshot(lxCntx, code, width, height, path);
		this.requestRender();
	}
	
	// 抓拍回调: 代码, 图宽, 图高, 缩放图像宽, 缩放图像高, 类型, 像素数据, 保存路径
	private void onSnapshotCbk(int code, int gifWidth, int gifHeight, int width, int height, int type, int[] vals, final String path){
		Log.d(TAG, String.format(Locale.ENGLISH, "截图回调[%d]: %dx%d  type:%d  dsize:%d  %s",
				code, gifWidth, gifHeight, type, (vals != null ? vals.length : 0), path != null ? path : "nil"));
		if(mSnapshotCbk != null){ mSnapshotCbk.onSnapshotCbk(code, gifWidth, gifHeight, width, height, type, vals, path); }
		// Without pixels, a positive size and a path, only the user callback and the log run.
		if (vals != null && gifWidth > 0 && gifHeight > 0 && path != null) {
			switch (code) {
				case 0x00:
					if (!TextUtils.isEmpty(path)) {
						Bitmap bitmap = Bitmap.createBitmap(gifWidth, gifHeight, Bitmap.Config.ARGB_8888);
						// The int values are copied raw into ARGB_8888 memory, so channel order is
						// whatever native code produced.
						bitmap.copyPixelsFromBuffer(IntBuffer.wrap(vals));
						if (width != 0 || height != 0) {
							bitmap = imageScale(bitmap, height == 0 ? gifHeight : height, width == 0 ? gifWidth : width);
						}
						// A JPEG is written whatever the extension. Paths ending in ".pic" are
						// saved but not registered and are logged under the error branch.
						onSaveBitmap(bitmap, path);
						if (!TextUtils.isEmpty(path) && !path.endsWith(".pic")) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
								Log.i("lxEglView", "抓拍: " + gifWidth + "x" + gifHeight + " path:[>=29 " + FileHelper.addToMediaStore(mCntx, new File(path)) + "] " + path);
							} else {
								try {
									mCntx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
								} catch (Exception e) {
									e.printStackTrace();
								}
								Log.i("lxEglView", "抓拍: " + gifWidth + "x" + gifHeight + " path:[<29]" + path);
							}
						} else {
							Log.e("lxEglView", "抓拍: " + gifWidth + "x" + gifHeight + " path:[error]" + path);
						}
					}
					break;
			}
		}
	}
	/**
	 * Ignores null input and directory paths and deletes any existing file first. It writes JPEG
	 * at quality 100, and failures are only printed.
	 */
	public static void onSaveBitmap(Bitmap bitmap, String path){
		if(bitmap != null && path != null) {
			File f = new File(path);
			if(f.isDirectory()) return ;
			boolean ret = false;
			if (f.exists()) {   f.delete();  }
			try (FileOutputStream out = new FileOutputStream(f)) {
				ret = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				Log.i(TAG, "图片保存:"+ret+"["+ bitmap.getWidth() + "*" +bitmap.getHeight()+"]" + "   path:"+path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	// 缩放bitmap
	private Bitmap imageScale(Bitmap bitmap, int dst_h, int dst_w){
      int src_w = bitmap.getWidth();
      int src_h = bitmap.getHeight();
      float scale_w = ((float) dst_w) / src_w;
      float scale_h = ((float) dst_h) / src_h;
      Matrix matrix = new Matrix();
      matrix.postScale(scale_w, scale_h);
      return Bitmap.createBitmap(bitmap, 0,0,src_w,src_h, matrix,true);
    }
	//--------------------------------------- 录像 --------------------------------------
	// 编码数据入队列数
	private int getHwEncoderCount(){
		// Returns 0 when no encoder exists.
		return mHwEncoder != null ? mHwEncoder.pendingFrames : 0;
	}
	// 获取录像状态
	public int  getRecState(){
		return mHwEncoder != null ?  mHwEncoder.getRecState() : 0 ;
	}
	public long getRecTimeMs(){return ntvRecTms(lxCntx) ;}
	// 开始录像-本地
	public int  startLRecord(final int width, final int height, boolean bCodec30, VideoEncoderCore.DataListener dataListener, VideoEncoderCore.ErrorListener errorListener){
		return  createEncoder(width, height, null, null, bCodec30, dataListener, errorListener);
	}
	// 开始录像
	public int  startARecord(final int width, final int height, String audioPath, String outFile, boolean bCodec30, VideoEncoderCore.ErrorListener errorListener){
		return  createEncoder(width, height, audioPath, outFile, bCodec30, null, errorListener);
	}
	// 开始录像
	public int  createEncoder(final int width, final int height, String audioPath, String outFile, boolean bCodec30, VideoEncoderCore.DataListener dataListener, VideoEncoderCore.ErrorListener errorListener) {
		if(mHwEncoder != null) return -1 ;
		try {
			mHwEncoder = new VideoEncoderCore(width, height, audioPath, outFile);
		} catch (Exception e) {
			e.printStackTrace(); mHwEncoder = null; return -2;
		}
		mHwEncoder.errorListener = errorListener ;
		mHwEncoder.dataListener  = dataListener ;
		Log.i("FboSurfaceCreated", "开始录像"+"["+ntvStartRec(lxCntx, mHwEncoder.getInputSurface(), bCodec30) + "] Path: " + outFile);
		return 0;
	}
	// 停止录像
	public void stopRecord(){
		// Holds the same lock as the set(...) overloads. The encoder is released and cleared
		// before ntvStopRec runs, and a second call returns at the null check.
		synchronized (this) { if(mHwEncoder == null) return;
			mHwEncoder.release(); mHwEncoder = null;
			ntvStopRec(lxCntx);
			Log.d(TAG, "停止录像!");
		}
	}
	
	//--------------------------------------- Filter ---------------------------------------
	public int  addFilter(lxFilter lxfltNative){ return ntvAddFilter(lxCntx, lxfltNative.lxCntx); }
	public int  delFilter(lxFilter lxfltNative){ return ntvDelFilter(lxCntx, lxfltNative.lxCntx); }
	public void cleanFilter(){
		// Clearing is queued through addRunnable, while add and delete call native code directly.
		this.addRunnable(new Runnable() { @Override public void run() { ntvCleanFilter(lxCntx); } });
	}
	//------------------------------------------- 分屏 ----------------------------------
	public void setSplitScreen(int col, int row){
		ntvSetSplitScreen(lxCntx, col, row);
		Log.e(TAG, "setSplitScreen: " + col + " " + row);
		requestRender();
	}

	//------------------------------------------- 3D VR ----------------------------------
	public boolean getVr3d(){
		return bVr3d;
	}

	/**
	 * Flips the current flag through setVr3d, so the content mode and split screen change
	 * together.
	 */
	public void trunVr3d(){
		setVr3d(!bVr3d);
	}

	/**
	 * VR on uses content mode 1 with a 2x1 split, and off uses mode 0 with a 1x1 split.
	 * setSplitScreen then requests a render.
	 */
	public void setVr3d(boolean bVr3D){
		bVr3d = bVr3D;
		ntvSetContentMode(lxCntx, bVr3d ? 1 : 0);
		this.setSplitScreen(bVr3d ? 2 : 1, 1);
	}

	//------------------------------------------- 运动相机 ----------------------------------
	// 图像中心移动-绝对值
	public void setPtMove(float x, float y, float z){
		ntvSetPtMove(lxCntx,x, y, z);
	}
	// 图像中心移动-相对值
	public void setPtMoveDx(float x, float y, float z){
		ntvSetPtMoveDx(lxCntx,x, y, z);
	}

	//------------------------------------------- 绘图区 ----------------------------------
	// 获取图像偏移量
	public lxPt2f getStMove(){
		return 	ntvGetStMove(lxCntx);
	}
	// 图像移动-绝对值
	public void setStMove(float dx, float dy){
		ntvSetStMove(lxCntx, dx, dy);
	}
	// 图像移动-相对值
	public void setStMoveDx(float dx, float dy){
		ntvSetStMoveDx(lxCntx,dx, dy);
	}

	//------------------------------------------- 旋转 ----------------------------------
	public void setRoll(float roll){
		ntvSetRoll(lxCntx, roll);
	}

	//---------------------------------------- 缩放&旋转 --------------------------------------
	public float getScale(){
		return ntvGetScale(lxCntx);
	}
	public void setScale(float scl){
		ntvSetScale(lxCntx, scl);
	}
	public void setLimtScale(float min, float max){
		ntvSetLimtScale(lxCntx, min, max);
	}
	public void setScaleDx(float scla, float sldx, float sldy){
		ntvSetScaleDx(lxCntx, scla, sldx, sldy);
	}
	public void setRotate(float rotate){
		ntvSetRotate(lxCntx, rotate);
	}
	public void setRotateDx(float rotateDx){
		ntvSetRotateDx(lxCntx, rotateDx);
	}

	//--------------------------------------  视图模式 -------------------------------------
	public  enum ContentMode { ScaleToFill, AspectFit, AspectFill }
	/**
	 * Maps the enum to the integers ScaleToFill=0, AspectFit=1 and AspectFill=2 expected by
	 * ntvSetContentMode.
	 */
	public void setContentMode(ContentMode inMode){
		int mode = 0;  // ScaleToFill = 0,AspectFit,AspectFill
		switch (inMode){
			case ScaleToFill: mode = 0; break;
			case AspectFit:   mode = 1; break;
			case AspectFill:  mode = 2; break;
		}
		ntvSetContentMode(lxCntx, mode);
		this.requestRender();
	}
	public void setbFollowContentMode(boolean bFollow){
		ntvSetbFollowContentMode(lxCntx, bFollow) ;
	}
	/**
	 * Passes the integer through without range checking.
	 */
	public void setContentMode(int mode){
		ntvSetContentMode(lxCntx, mode);
		this.requestRender();
	}
	public void setMirror(boolean bInitX, boolean bInitY){
		ntvSetMirror(lxCntx, bInitX, bInitY);
	}
	// 翻转镜像
	public void turnMirror(boolean bX, boolean bY){
		ntvTurnMirror(lxCntx, bX, bY);
		this.requestRender();
	}
	//------------------------------------------------ 数据结构 -----------------------------------
	public static class lxPt2f{
		public float x = 0.f;
		public float y = 0.f;
		public lxPt2f(){}
		public lxPt2f(float inx, float iny){x=inx;y=iny;}
		public void set(float inx, float iny){x=inx;y=iny;}
		public void set(lxPt2f ipt){ x=ipt.x;y=ipt.y;}
		/**
		 * Halves both components, so a size of (1280, 720) gives (640, 360).
		 */
		public lxPt2f center(){return new lxPt2f(x/2.f, y/2.f);}
		public lxPt2f add(lxPt2f ipt){return new lxPt2f(x+ipt.x, y+ipt.y);}
		public lxPt2f sub(lxPt2f ipt){return new lxPt2f(x-ipt.x, y-ipt.y);}
		public lxPt2f mul(lxPt2f ipt){return new lxPt2f(x*ipt.x, y*ipt.y);}
		public lxPt2f div(lxPt2f ipt){return new lxPt2f(x/ipt.x, y/ipt.y);}
		public lxPt2f add(float rx, float ry){return new lxPt2f(x+rx, y+ry);}
		public lxPt2f sub(float rx, float ry){return new lxPt2f(x-rx, y-ry);}
		public lxPt2f mul(float rx, float ry){return new lxPt2f(x*rx, y*ry);}
		public lxPt2f div(float rx, float ry){return new lxPt2f(x/rx, y/ry);}
	}

	/**
	 * Returned by getTm. Its fields are named after the C struct tm members plus two timezone
	 * values.
	 */
	public static class lxTm{
		public int  tm_sec   = 0;
		public int  tm_min   = 0;
		public int  tm_hour  = 0;
		public int  tm_mday  = 0;
		public int  tm_mon   = 0;
		public int  tm_year  = 0;
		public int  tm_wday  = 0;
		public int  tm_yday  = 0;
		public int  tm_isdst = 0;
		public long tm_gmtoff = 0;
		public int  tz_minuteswest = 0;
		public int  tz_dsttime = 0;
		@Override
		public String toString() {
			return "utcTm{tm_sec=" + tm_sec + ", tm_min=" + tm_min + ", tm_hour=" + tm_hour + ", tm_mday=" + tm_mday
					+ ", tm_mon=" + tm_mon + ", tm_year=" + tm_year + ", tm_wday=" + tm_wday + ", tm_yday=" + tm_yday
					+ ", tm_isdst=" + tm_isdst + ", tm_gmtoff=" + tm_gmtoff + ", tz_minuteswest=" + tz_minuteswest
					+ ", tz_dsttime=" + tz_dsttime + "}";
		}
	}
	
	//--------------------------------------------------------------------------------------------
	//			                      触屏运算
	//--------------------------------------------------------------------------------------------
	public GestureCbk mGestureCbk = null ;
	public interface GestureCbk{
		void  lxEglViewTouchEvenCbk(lxEglView inEglView, int ges);  // 1:单击 2:双击
		void  lxEglViewScaleChangeCbk(lxEglView inEglView, int ges);
	}
	
	private ScaleGestureDetector scaleGestureDetector = null ;
	/**
	 * OldDp holds the previous finger span. mVSlpt holds the pinch focus as a fraction of the
	 * window and stays fixed for the whole pinch.
	 */
	class MyScaleGestureDetector implements ScaleGestureDetector.OnScaleGestureListener{
		float  	          OldDp    = 0 ;
		final lxPt2f      mVSlpt   = new lxPt2f();
		@Override public boolean onScaleBegin(ScaleGestureDetector detector) { 
			OldDp = detector.getCurrentSpan();
			// For a focus at (540, 960) in a 1080x1920 view, the stored point is (0.5, 0.5).
			mVSlpt.set(detector.getFocusX()/WinSize.x,detector.getFocusY()/WinSize.y);
			if(mCbk != null) mCbk.onlxEglViewScaleCenterPoint(new lxPt2f(detector.getFocusX(), detector.getFocusY()));
			// Begin, change and end notify with ges 1, 2 and 0. Begin and end apply a zero delta.
			onSetScale(0.f, mVSlpt, 1);
			return true ;
		}
		@Override public boolean onScale(ScaleGestureDetector detector) {
			float newDp  = detector.getCurrentSpan() ;
			// The span change is divided by 300, so spreading the fingers 150 px gives 0.5 before
			// onSetScale weights it by the current scale.
			float sldx  = (newDp-OldDp)/300.f ;
			OldDp = newDp;
			onSetScale(sldx, mVSlpt, 2);
			// The delta comes from OldDp, which is updated on every event, not from the detector's
			// own scale factor.
			return false ;
		}
		@Override public void onScaleEnd(ScaleGestureDetector detector) {
			onSetScale(0.f, mVSlpt, 0);
		}
	}
	private final static int MSG_SingleClick = 21845 ;
	//Android消息处理器
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Drops any other queued single-tap messages so one burst reports once.
			if(msg.what == MSG_SingleClick){ mHandler.removeMessages(MSG_SingleClick);
				Log.d(TAG,"单击");
				if(mGestureCbk != null) mGestureCbk.lxEglViewTouchEvenCbk(lxEglView.this, 1);
			}
		}
	};
	private final lxPt2f	WinSize    = new lxPt2f() ;
	private float			mSclMin    = 1.f ;
	private float			mSclMax    = 50.f ;
	/**
	 * Time of the previous ACTION_DOWN, used to decide whether taps belong to one burst.
	 */
	private long			ClickOldTms = 0 ;
	/**
	 * Set to 1 when a second pointer goes down. While it is 1 with two pointers, events feed the
	 * scale detector.
	 */
	private int  			isPointer      = 0 ;
	/**
	 * Becomes 2 once a pinch has been fed, which blocks panning and tap detection until the next
	 * ACTION_DOWN.
	 */
	private int  			OldpointerCount = 0 ;
	/**
	 * Counts single-finger move events. More than 10 means the gesture is a drag, not a tap.
	 */
	private int  			mMoveCount      = 0 ;
	private int  			mClickCount     = 0 ;
    private final lxPt2f 		oldPt = new lxPt2f();
    private final lxPt2f        newPt = new lxPt2f();
	private final lxPt2f 		dtPt  = new lxPt2f();
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int pointerCount = event.getPointerCount() ;
		newPt.set(event.getX() , event.getY());
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				isPointer = 0 ;
				oldPt.set(newPt.x, newPt.y);
				OldpointerCount = 0  ;
				mMoveCount = 0 ;
				{
				long mCtms = System.currentTimeMillis();
				// Downs 300 ms or more apart reset the tap count. Two downs within 300 ms whose
				// ups both pass the tap test give a count of 2 and a double tap.
				if((mCtms-ClickOldTms) < 300) { }else {mClickCount = 0 ;}
				ClickOldTms = mCtms ;
				}
				break;
			// getAction() keeps the pointer index, so this matches only the second pointer going
			// down. The two up cases match the first or second pointer lifting.
			case MotionEvent.ACTION_POINTER_2_DOWN: isPointer = 1; break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_POINTER_2_UP:
				isPointer=0;
				// Up events are passed on so the detector can end the pinch.
				this.scaleGestureDetector.onTouchEvent(event);
				break;
			case MotionEvent.ACTION_UP :
			case MotionEvent.ACTION_CANCEL :
				// CANCEL is handled like UP, so a cancelled gesture with little movement still
				// counts as a tap.
				if(OldpointerCount==0 && mMoveCount <= 10){//单击 双击
					mClickCount++ ;
					if(mClickCount >= 2){ mHandler.removeMessages(MSG_SingleClick); mClickCount=0;
					lgOnDoubleClick(); // 双击
					}else{ mHandler.sendEmptyMessageDelayed(MSG_SingleClick, 300); // 单击
					}
				}
				break ;
			case MotionEvent.ACTION_MOVE: 
				if(OldpointerCount == 0){ mMoveCount++ ;
					// The pan delta is the finger movement times 0.25 and then divided by 100. A
					// 40 px move right gives setStMoveDx(0.1, 0).
					dtPt.set((newPt.x - oldPt.x) * 0.25f, (newPt.y - oldPt.y) * 0.25f);
					oldPt.set(newPt.x, newPt.y);
				    setStMoveDx(dtPt.x/100.f, dtPt.y/100.f);
				     requestRender();
				}
				break ;
			default :
				break ;
		}
		// 双指缩放
		if(isPointer==1 && pointerCount == 2){
			OldpointerCount = 2 ;
			this.scaleGestureDetector.onTouchEvent(event);
		}
		return true ;
	}
    private void lgOnDoubleClick(){
    	Log.d(TAG,"双击");
    	if(mGestureCbk != null) mGestureCbk.lxEglViewTouchEvenCbk(lxEglView.this, 2);
    }
    
    /**
     * Applies the scale change, then notifies the gesture callback with inGes.
     */
    public boolean onSetScale(float dlamda, lxPt2f cnpt, int inGes){
		boolean bmove = onSetScale(dlamda, cnpt);
    	if(mGestureCbk != null) mGestureCbk.lxEglViewScaleChangeCbk(this, inGes);
		return bmove ;
	}
	/**
	 * When the scale is at least 1, the delta is multiplied by it: at scale 2, 0.5 becomes 1.0 and
	 * the scale moves to 3. Crossing a limit replaces the delta with the distance to it, so at
	 * 49.5 a delta of 0.5 becomes 24.75 and is cut back to 0.5. The limits are mSclMin and
	 * mSclMax, which setLimtScale does not update. The method always returns true.
	 */
	public boolean onSetScale(float dlamda, lxPt2f cnpt){
		float scal = this.getScale() ;
		if(scal >= 1.f){ dlamda *= scal; }
		float newScal = scal + dlamda ;
		if(newScal <= mSclMin){ dlamda = mSclMin-scal; }
		else if(newScal >= mSclMax){ dlamda = mSclMax-scal; }
		this.setScaleDx(dlamda, cnpt.x, cnpt.y);
		requestRender(); 
		return true;
	}

	//---------------------------------------  native  ---------------------------------------
	private native long     ntvCreate(String LIB_SIGKEY);
	private native void     ntvDestroy(long lxc);
	private native void     ntvAddRunnable(long lxc, Runnable mRun);
	private native void     ntvRequestRender(long lxc);
	private native int      ntvSetColor(long lxc, int intTxtColor);
	private native int      ntvSetBitmap(long lxc, Bitmap inbitmap);
	private native int      ntvSetYuv420p(long lxc, byte[] yuv420p, int width, int height);
	private native int      ntvSetYuv(long lxc, byte[] yuv420v, int width, int height, int marr);
	// Surface
	private native void     ntvSurfaceCreated(long lxc, Surface inSurface);
	private native void     ntvSurfaceChanged(long lxc, Surface inSurface, int width, int height);
	private native void     ntvSurfaceDestroyed(long lxc);
	// 录像
	private native int      ntvStartRec(long lxc,   Surface inSurface, boolean bHardcode);
	private native long     ntvRecTms(long lxc);
	private native int      ntvStopRec(long lxc);
	// 抓拍
	private native void	    ntvSnapshot(long lxc, int code, int width, int height, String gifPath);
	// 分屏
	private native void     ntvSetSplitScreen(long lxc, int col, int row);
	// Filter
	private native int      ntvAddFilter(long lxc, long lxfltNative);
	private native int      ntvDelFilter(long lxc, long lxfltNative);
	private native void     ntvCleanFilter(long lxc);
    // 运动相机
	private native void     ntvSetPtMove(long lxc, float dx, float dy, float dz);
	private native void     ntvSetPtMoveDx(long lxc, float inDtX, float inDtY, float inDtZ);
	private native void     ntvSetRoll(long lxc, float roll);
	private native boolean  ntvBStMoveX(long lxc);
	private native boolean  ntvBStMoveY(long lxc);
	// 绘图区图像偏移
	private native lxPt2f   ntvGetStMove(long lxc);
	private native void     ntvSetStMove(long lxc, float inDtX, float inDtY);
	private native void     ntvSetStMoveDx(long lxc, float inDtX, float inDtY);
	// 缩放旋转
	private native float    ntvGetScale(long lxc);
	private native void     ntvSetScale(long lxc, float ninScale);
	private native void     ntvSetLimtScale(long lxc,  float inmin, float inmax);
	private native void     ntvSetScaleDx(long lxc,  float dlamda, float inx, float iny);
	private native void     ntvSetRotate(long lxc,  float ninRotate);
	private native void     ntvSetRotateDx(long lxc,  float inRotateDx);
	// 视图模式
	private native void     ntvSetContentMode(long lxc,   int mode); // ScaleToFill = 0,AspectFit,AspectFill
	private native void     ntvSetbFollowContentMode(long lxc, boolean bval) ;
	private native void     ntvSetMirror(long lxc,  boolean inX, boolean inY);
	private native void     ntvTurnMirror(long lxc, boolean inX,  boolean inY);

}
