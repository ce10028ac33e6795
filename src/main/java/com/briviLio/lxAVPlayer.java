/*
 * Wraps a native media player held as a long handle. The constructor creates the handle from a
 * manifest meta-data key, each public control or query method forwards that handle to a matching
 * native call, and lgAvRelease frees it and zeroes it. Frame and state callbacks become Messages
 * posted to a Handler. The Handler drops a frame whose counter repeats the last one it delivered
 * and passes the rest to the registered AVPlayerInterface on the Handler's thread. Native integer
 * states are mapped to Ste by a clamped index.
 */
package com.briviLio;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.nio.IntBuffer;

import unnamed.CommonUtils;

public class lxAVPlayer {
    private static final String TAG = "lxAVPlayer";
    static {//com_briviLio_lxAVPlayer
        // Loads lxffmpeg before lxAVPlayer. A load failure is only logged, so the class still
        // initialises and the first native call would then throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("lxffmpeg");
            System.loadLibrary("lxAVPlayer");
        }catch (UnsatisfiedLinkError e){
            Log.e(TAG, "loadLibrary", e);
        }
    }
    /**
     * Order matters: getSte maps native state integers to these constants by index, from Nil at 0
     * to Stop at 5.
     */
    public enum Ste{
        Nil,
        Error,
        Open,
        Start,
        Pause,
        Stop
    }
    /**
     * Read on the Handler's thread each time a message is handled, so while it is null the events
     * are dropped.
     */
    public AVPlayerInterface Interface=null;

    /**
     * Native player handle from ntvPlayInit, passed to every native call; it is zero after
     * lgAvRelease.
     */
    private long mlgpl=0;
    public byte Volume=100;

    public lxAVPlayer(Context context){
        // The LXLIB_SIGKEY value comes from the application's manifest meta-data and is null when
        // it is absent.
        mlgpl =ntvPlayInit(getInfo(context,"LXLIB_SIGKEY"));
    }
    public void lgAvRelease(){
        // Clearing the listener first means messages still queued on the Handler are dropped
        // instead of reaching it after the native player is freed.
        Interface=null;
        ntvPlayRelease(mlgpl);
        mlgpl =0;
    }
    public static String getInfo(Context context,String MKey){
        String result=null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none; the exception this raises is
            // caught, so the caller gets null.
            result=applicationInfo.metaData.getString(MKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    public int StartPlay(int Formtype,String LgAVFormat){
        return ntvStartPlay(mlgpl,Formtype,LgAVFormat);
    }
    public void StopPlay(){
        ntvStopPlay(mlgpl);
    }
    public void ContinuePlay(){
        ntvContinuePlay(mlgpl);
    }
    public void PausePlay(){
        ntvPausePlay(mlgpl);
    }
    public Ste PlayState(){
        return getSte(ntvPlayState(mlgpl));
    }
    public void SeekTimeMs(double TimeMs){
        ntvSeekTimeMs(mlgpl,TimeMs);
    }
    public int GetWidth(){
        return ntvGetWidth(mlgpl);
    }
    public int GetHeight(){
        return ntvGetHeight(mlgpl);
    }
    public long GetCurTimeMs(){
        return  ntvGetCurTimeMs(mlgpl);
    }
    public long GetDurTimeMs(){
        return  ntvGetDurTimeMs(mlgpl);
    }
    private static Ste getSte(int state){
        Ste[] lgSte = {Ste.Nil, Ste.Error, Ste.Open, Ste.Start, Ste.Pause, Ste.Stop};
        // Clamps out-of-range values instead of throwing: for example -3 maps to Nil and 9 maps to
        // Stop.
        if(state<0){
            state=0;
        }else if(state>=lgSte.length){
            state=lgSte.length-1;
        }
        return lgSte[state];
    }
    public long getLgPl(){
        return mlgpl;
    }
    private void lgAVplayerHandlerSendMessage(int Wat,int arg1,int arg2,long NativePlayer,Object Obj,byte[] Buf,int lgPlayerINT){
        Message Msg = new Message();
        Msg.what= Wat;
        Msg.arg1= arg1;
        Msg.arg2= arg2;
        Msg.obj = Obj;
        if(Buf!=null&&Buf.length>0){
            Bundle lgData=new Bundle();
            lgData.putByteArray("byte[]",Buf);
            Msg.setData(lgData);
        }
        // handleMessage reads the native handle under "lxAVPlayer" and the frame counter under
        // "lgPlayerInt" from this bundle.
        Bundle ErtData=new Bundle();
        ErtData.putLong("lxAVPlayer",NativePlayer);
        ErtData.putInt("lgPlayerInt",lgPlayerINT);
        Msg.setData(ErtData);
        mHandler.sendMessage(Msg);
    }
    private void lgCallbacAVPlayerStream(long NativePlayer,byte[] VideoBuf,int StrType,int Width,int Height){
        if(VideoBuf==null){
            return;
        }
        // Counts each non-null frame and travels as lgPlayerInt, so the Handler can recognise a
        // frame it has already delivered.
        mFcount++;
        if(StrType==0){
            // Only JPEG frames remove a still-queued JPEG message, so a slow consumer gets the
            // newest JPEG, while every YUV frame is queued.
            mHandler.removeMessages(MyHandler.eAVPlayerStreamJpeg);
            lgAVplayerHandlerSendMessage(MyHandler.eAVPlayerStreamJpeg,Width,Height,NativePlayer,VideoBuf,null,mFcount);
        }else{
            lgAVplayerHandlerSendMessage(MyHandler.eAVPlayerStreamYuv,Width,Height,NativePlayer,VideoBuf,null,mFcount);
        }
    }

    private void lgCallbacAVPlayerSate(long NativePlayer,int Sta){
        lgAVplayerHandlerSendMessage(MyHandler.eAVPlayerSate,Sta,0,NativePlayer,null,null,0);
    }
    public void CreateThumBitmap(byte[] buf,int Width,int Height,String ThumFile)
    {
        // Expects a YUV420 buffer of Width by Height; a null buffer or a non-positive size returns
        // without writing anything.
        if(buf==null||Width<1||Height<1)return;
        int[] armgb = ntvYuv420ToArbg32(buf,Width,Height);                        //获得像素 rgb
        if(armgb!=null) {
            Bitmap Ret = Bitmap.createBitmap(Width,Height,Bitmap.Config.ARGB_8888);
            Ret.copyPixelsFromBuffer(IntBuffer.wrap(armgb));                 //从数组写入图片
            // Downscales by a whole factor, keeping the aspect ratio. For 1920x1080, sc is 2,
            // giving 960x540; any height under 960 gives 0 or 1, so sc stays 1.
            int sc= Math.max(Ret.getHeight()/ 480,1);
            int DstW=Ret.getWidth()/sc;
            int DstH=Ret.getHeight()/sc;
            Bitmap ThumBitmap=Bitmap.createScaledBitmap(Ret,DstW,DstH,true);
            CommonUtils.saveBitmap(ThumBitmap,ThumFile);
        }else{
            Log.e(TAG, "CreateThumBitmap: 生成设备图像失败" );
        }
    }

    private int mFcount=0;
    /**
     * Built with the Looper of the constructing thread, so handleMessage and every listener call
     * run on the thread that built this player, and that thread must have a Looper.
     */
    private final MyHandler mHandler = new MyHandler(this);
    static class MyHandler extends Handler {
        public static final int eAVPlayerStreamJpeg     =   1;
        public static final int eAVPlayerStreamYuv      =   2;
        public static final int eAVPlayerSate           =   3;
        private static final String elxLongKey          ="elxLongKey";
        private static final String elxBufKey           ="elxBufKey";

        /**
         * Weak, so pending messages don't keep the player alive; once it is collected, messages
         * are ignored.
         */
        private WeakReference<lxAVPlayer> PlayObj = null;
        /**
         * Holds the counter of the last delivered stream frame. It starts at -1 while mFcount
         * starts at 0 and is incremented before use, so the first frame, numbered 1, always
         * passes.
         */
        private int lastPlayerInt=-1;
        private MyHandler(lxAVPlayer lxAVp) {
            PlayObj=new WeakReference<>(lxAVp);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            lxAVPlayer lxPlayer=PlayObj.get();
            if(lxPlayer==null||message==null)return;
            long NativePlayer=0;
            int PlayerINT=0;
            Bundle Data=message.getData();
            if(Data!=null)NativePlayer=Data.getLong("lxAVPlayer");
            if(Data!=null)PlayerINT=Data.getInt("lgPlayerInt");
            if(Data!=null)Data.getByteArray(elxBufKey);
            // drop a stream frame that repeats the last delivered frame counter
            if(eAVPlayerStreamJpeg==message.what||message.what==eAVPlayerStreamYuv) {
                if (lastPlayerInt == PlayerINT) {
                    Log.e(TAG, "handleMessage: " + PlayerINT );
                    return;
                }
                lastPlayerInt = PlayerINT;
            }
            switch (message.what){
                case eAVPlayerStreamJpeg:
                    if(lxPlayer.Interface!=null){
                        lxPlayer.Interface.lgAVPlayerStreamCallback(lxPlayer,NativePlayer,(byte[])message.obj,0,message.arg1,message.arg2);
                    }
                    break;
                case eAVPlayerStreamYuv:
                    if(lxPlayer.Interface!=null){
                        lxPlayer.Interface.lgAVPlayerStreamCallback(lxPlayer,NativePlayer,(byte[])message.obj,1,message.arg1,message.arg2);
                    }
                    break;
                case eAVPlayerSate:
                    if(lxPlayer.Interface!=null) {
                        // arg1 carries the raw native state, clamped through getSte.
                        lxPlayer.Interface.lgAVPlayerSateCallback(lxPlayer,getSte(message.arg1));
                    }
                    break;
            }
        }
        /**
         * Posts through this Handler with Buf under elxBufKey; its bundle carries no handle or
         * counter, so handleMessage reads both as 0.
         */
        public void lxSendMessage(int what,int arg1,int arg2,Object Obj,byte[] Buf){
            Message Msg = new Message();
            Msg.what=what;
            Msg.arg1=arg1;
            Msg.arg2=arg2;
            Msg.obj= Obj;
            Bundle lxData=new Bundle();
            if(Buf!=null&&Buf.length>0){
                lxData.putByteArray(elxBufKey,Buf);
            }
            Msg.setData(lxData);
            sendMessage(Msg);
        }
    }
    /**
     * StrType is 0 for JPEG frames and 1 for YUV frames, as set in handleMessage; Width and Height
     * come from arg1 and arg2.
     */
    public interface AVPlayerInterface{
        void lgAVPlayerStreamCallback(lxAVPlayer Ombj,long NativePlayer,byte[] frameBuf,int StrType, int Width, int Height);
        void lgAVPlayerSateCallback(lxAVPlayer Ombj,Ste Sete);
    }
    private native long ntvPlayInit(String LgKey);
    private native void ntvPlayRelease(long NativePlayer);
    private native int  ntvStartPlay(long NativePlayer,int Formtype,String LgAVFormat);
    private native void ntvStopPlay(long NativePlayer);
    private native void ntvContinuePlay(long NativePlayer);
    private native void ntvPausePlay(long NativePlayer);
    private native void ntvSeekTimeMs(long NativePlayer,double TimeMs);
    private native int  ntvPlayState(long NativePlayer);
    private native int  ntvGetWidth(long NativePlayer);
    private native int  ntvGetHeight(long NativePlayer);
    private native long ntvGetCurTimeMs(long NativePlayer);
    private native long ntvGetDurTimeMs(long NativePlayer);
    /**
     * Returns one int per pixel for Width by Height; CreateThumBitmap treats a null result as
     * failure.
     */
    public  native int [] ntvYuv420ToArbg32(byte[] yuv, int Width, int Height);
}
