/*
 * Wraps a native device library for an Android app. Each instance owns a native context handle
 * created from an id string, and nearly every public method forwards its arguments plus that
 * handle to a private native method and returns the native result code. Events that arrive
 * asynchronously come back through private lg*Cbk methods. These log the data, drop some null
 * inputs, and package the data as Message objects for MyHandler, so the registered Callback runs
 * on the Looper thread that constructed the instance. Firmware progress skips the handler and
 * reaches UpdateFwCbk directly. H.264 decoding is a separate static facility with its own handle,
 * listener and static Handler. Nested classes hold the records passed to callbacks, parse
 * hardware-info JSON, and expose config ids and JSON key strings supplied by native code.
 */
package com.briviLio;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Touching the class runs the static initializer below first, so the native libraries must be
 * loadable before any field or method here is used, including the static path strings and
 * H264Handler.
 */
public class lxPro {
    public static final String TAG = "lxPro";

    // connection states
    public static final int eCntSteCntDis = 0;
    public static final int eCntSteCntIng = 1;
    public static final int eCntSteCntEd = 2;
    public static final int eCntSteCekIng = 3;
    public static final int eCntSteCekErr = 4;
    public static final int eCntSteCekEd = 5;

    static {
        // Runs once, at class initialization. If either library cannot be found,
        // UnsatisfiedLinkError is thrown and the class fails to initialize, so neither instances
        // nor static methods are usable.
        System.loadLibrary("lxffmpeg");
        System.loadLibrary("lxPro");
    }

    /**
     * Read when each message is handled, not when the event is queued, so setting it to null also
     * drops events still waiting in the handler's queue.
     */
    public Callback Interface = null;
    /**
     * Static, so one decode listener serves every decoder handle. onDecodeH264Cbk reads it inside
     * the posted Runnable, so whichever listener is set at run time receives the frame.
     */
    public static H264DcCbk mH264DcCbk = null;
    /**
     * Unlike Interface, this listener is called straight from lgUpdateFwCbk on whatever thread
     * invokes that method, with no hop through the handler.
     */
    public UpdateFwCbk mUpdateFwCbk = null;
    /**
     * Each path is computed once at class initialization from the external storage root and ends
     * with a slash, so a file name can be appended directly. The fields are not final, so callers
     * may point them elsewhere.
     */
    public static String LcPicPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lxPro/LcPic/";
    public static String LcRecPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lxPro/LcRec/";
    public static String SdPicPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lxPro/SdPic/";
    public static String SdRecPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lxPro/SdRec/";
    public static String FwPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lxPro/Fw/";
    public int CntCycleMs = 500;
    public int CntTimeMs = 500;
    public int RecvOutTms = 4000;
    public int ListCount = 0;
    public int DecodeType = 0;
    public int APVolume = 100;
    public int ACVolume = 100;
    public int AStCapture = 0;
    public int AStRecType = 2;//0 h264  1 h265  2 auto
    public int AutoPower = 1;//0 CapPhoto  1 ActivBoot

    public String DisCntInFo = null;

    /**
     * One shared instance. lgHwInFoCbk re-parses into it on every hardware-info event and hands
     * this same object to the listener, so a reference kept by the listener changes its contents
     * on the next event.
     */
    public final lgHwInFo mHwInFo = new lgHwInFo();

    /**
     * Opaque native context returned by ntvCreate in the constructor. Every instance wrapper
     * passes it as the first native argument, and the Java side never changes it afterwards.
     */
    private long lgCntx = 0;

    /**
     * Holds the last value handed to lgStreamCbk, including null, because the assignment happens
     * before the null check.
     */
    public lgFrameInFo curFrameInFo = null;

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * initializes the class; decoded frames are posted to it. If that thread has no Looper,
     * construction throws and class initialization fails.
     */
    private static Handler H264Handler = new Handler();
    /**
     * Also built with the no-argument constructor, so each instance must be created on a thread
     * with a Looper. Every Callback method runs on that thread.
     */
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Turns event data into Messages and dispatches them by what code to the matching Callback
     * method. It holds its owner only weakly, so queued messages do not keep the lxPro instance
     * alive.
     */
    static class MyHandler extends Handler {
        /**
         * Message what codes, one per Callback method. Each code is sent by one lg*Cbk method, and
         * handleMessage switches on the same values.
         */
        private static final int elgCntState = 10;
        private static final int elgStream = 11;
        private static final int elgCfg = 12;
        private static final int elgDevInFo = 13;
        private static final int elgFileList = 14;
        private static final int elgDlState = 15;
        private static final int elgHwInFo = 16;
        private static final int elgSrlData = 17;
        private static final int elgCapture = 18;
        private WeakReference<lxPro> mPro = null;
        private static final String BundleBufKey = "lxBuf[]";

        private MyHandler(lxPro rLxPro) {
            mPro = new WeakReference<>(rLxPro);
        }

        /**
         * Copies the four standard fields into a fresh Message and queues it with sendMessage. The
         * call returns at once, and the matching callback runs later on the handler's own thread.
         */
        public void lxSendMessage(int what, int arg1, int arg2, Object obj, byte[] buf) {
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            if (buf != null && buf.length > 0) {
                Bundle bundle = new Bundle();
                bundle.putByteArray(BundleBufKey, buf);
                msg.setData(bundle);
            }
            msg.setData(new Bundle());
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The owner may already have been collected, because only a weak reference is held. In
            // that case the message is discarded without calling any listener.
            lxPro lxPro = mPro.get();
            if (lxPro == null || msg == null) {
                return;
            }
            Bundle bundle = msg.getData();
            if (bundle != null) {
                byte[] buf = bundle.getByteArray(BundleBufKey);
            }
            // msg.obj is cast according to the what code, so each sender must pass the object type
            // this switch expects. A mismatch raises ClassCastException on the handler thread.
            switch (msg.what) {
                //-----------------连接流程回调----------------------------------------------------------------------------------------------
                case elgCntState: {
                    // Every case checks Interface before calling it, so events that arrive while
                    // no listener is registered are consumed and lost rather than kept for a later
                    // listener.
                    if (lxPro.Interface != null) {
                        lxPro.Interface.onCntStateCbk(lxPro, msg.arg1);
                    }
                    break;
                }

                //-----------------数据流回调------------------------------------------------
                case elgStream: {
                    if (lxPro.Interface != null) {
                        lxPro.Interface.onStreamCbk(lxPro, (lgFrameInFo) msg.obj);
                    }
                    break;
                }

                //-----回调------------------------------------------------
                case elgCfg: {
                    if (lxPro.Interface != null) {
                        lxPro.Interface.onCfgCbk(lxPro, msg.arg1, (String) msg.obj);
                    }
                    break;
                }

                case elgDevInFo: {
                    if (lxPro.Interface != null) {
                        lxPro.Interface.onDevInFoCbk(lxPro, (lgDevInFo) msg.obj);
                    }
                    break;
                }

                case elgFileList: {
                    if (lxPro.Interface != null) {
                        // arg1 carries the error code and arg2 the second integer, which the
                        // Callback signature names Pkgt.
                        lxPro.Interface.onFileListCbk(lxPro, msg.arg1, msg.arg2, (lgFileItem[]) msg.obj);
                    }
                    break;
                }

                case elgDlState: {
                    if (lxPro.Interface != null) {
                        lxPro.Interface.onDlStateCbk(lxPro, msg.arg1, (lgDlState) msg.obj);
                    }
                    break;
                }

                case elgHwInFo: {
                    if (lxPro.Interface != null) {
                        lxPro.Interface.onHwInFoCbk(lxPro, (lgHwInFo) msg.obj);
                    }
                    break;
                }

                case elgSrlData: {
                    if (lxPro.Interface != null) {
                        lxPro.Interface.onSrlDataCbk(lxPro, (byte[]) msg.obj);
                    }
                    break;
                }

                case elgCapture: {
                    if (lxPro.Interface != null) {
                        lxPro.Interface.onCaptureCbk(lxPro, msg.arg1, (String) msg.obj);
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Creates the native context once. The id string goes to ntvCreate unchanged, and the returned
     * handle is stored without any check.
     */
    public lxPro(String CntxId) {
        lgCntx = ntvCreate(CntxId);
    }

    /**
     * Releases the native context, but lgCntx keeps its value afterwards, so this should be the
     * last call made on the instance.
     */
    public int Destroy() {
        return ntvDestroy(lgCntx);
    }

    /**
     * The three Connect overloads reach different native entry points: by integer uid, by id
     * string, or by id string plus a role character. Each returns the native result code
     * unchanged.
     */
    public int Connect(int uid) {
        return ntvConnectInt(lgCntx, uid);
    }

    public int Connect(String CntID) {
        return ntvConnectStr(lgCntx, CntID);
    }

    public int Connect(String CntID, char role) {
        return ntvConnectStr1(lgCntx, CntID, role);
    }

    public int SetMid(int ModeId) {
        return ntvSetMid(lgCntx, ModeId);
    }

    public int UidsInit(int[] CmdUids) {
        return ntvUidsInit(lgCntx, CmdUids);
    }

    public int DevUid() {
        return ntvDevUid(lgCntx);
    }

    public int DisConnect() {
        return ntvDisConnect(lgCntx);
    }

    public int ReConnect() {
        return ntvReConnect(lgCntx);
    }

    public int CntState() {
        return ntvCntState(lgCntx);
    }

    public int PlayState() {
        return ntvPlayState(lgCntx);
    }
    public int StState(){ return ntvStState(lgCntx); }

    public int StPlay(int VideoType){ return ntvStPlay(lgCntx, VideoType); }
    public int StStop(){ return ntvStStop(lgCntx); }

    /**
     * nLength is passed separately from the array, so native code is told how many bytes of pBuf
     * to use. The Java side does not compare it against pBuf.length.
     */
    public int DataForward(byte[] pBuf, int nLength) {
        return ntvDataForward(lgCntx, pBuf, nLength);
    }

    /**
     * Returns only an int result code, so config content cannot come back here. The one path in
     * this class that carries config JSON is lgCfgCbk feeding onCfgCbk.
     */
    public int GetCfg(int CfgId) {
        return ntvGetCfg(lgCntx, CfgId);
    }

    /**
     * The key strings exposed by lxCmd and its subclasses come from native methods, so JSON built
     * from them uses whatever names the native library reports.
     */
    public int SetCfg(String jsonStr) {
        return ntvSetCfg(lgCntx, jsonStr);
    }

    public int GetSdDir(int DirType) {
        return ntvGetSdDir(lgCntx, DirType);
    }

    public int SdDlStart(int DirType, String SrcFile, String DstFile) {
        return ntvSdDlStart(lgCntx, DirType, SrcFile, DstFile);
    }

    public int SdDlStop() {
        return ntvSdDlStop(lgCntx);
    }

    public boolean SdDlState() {
        return ntvSdDlState(lgCntx);
    }

    public int Capture(int type, int shost, String desFile) {
        return ntvCapture(lgCntx, type, shost, desFile);
    }
    public long RecTimes(){ return ntvRecTimes(lgCntx); }
    public int RecState(){ return ntvRecState(lgCntx); }
    public int RecStop() {
        return ntvRecStop(lgCntx);
    }
    public int RecStart(boolean VideoOnly, String desFile) {
        return ntvRecStart(lgCntx, VideoOnly, desFile);
    }
    public int SlRecStart(int RecType, int Slot, boolean CycleRec, String desPath, int desDays) {
        return ntvSlRecStart(lgCntx, RecType, Slot, CycleRec, desPath, desDays);
    }
    public int RecMode() {
        return ntvRecModel(lgCntx);
    }

    public int RecSpsPps(byte[] sps, byte[] pps) {
        return ntvRecSpsPps(lgCntx, sps, pps);
    }

    public int RecH264(byte[] pFram, long TimeStamp, int Suggest) {
        return ntvRecH264(lgCntx, pFram, TimeStamp, Suggest);
    }

    public int SdRecord(boolean enable) {
        return ntvSdRecord(lgCntx, enable);
    }

    public int SdCapture(int ShotType) {
        return ntvSdCapture(lgCntx, ShotType);
    }

    public int SdVodStart(String Name) {
        return ntvSdVodStart(lgCntx, Name);
    }

    public int SdVodPause(boolean pause) {
        return ntvSdVodPause(lgCntx, pause);
    }

    public int SdVodSeek(long PlayTime) {
        return ntvSdVodSeek(lgCntx, PlayTime);
    }

    public int SdVodStop() {
        return ntvSdVodStop(lgCntx);
    }

    public int SdFileDel(int DirType, String FileName) {
        return ntvSdFileDel(lgCntx, DirType, FileName);
    }

    public int SdFormat() {
        return ntvSdFormat(lgCntx);
    }

    public int DevCtlRoot(boolean enable) {
        return ntvDevCtlRoot(lgCntx, enable);
    }
    public int DevReset() {
        return ntvDevReset(lgCntx);
    }
    public int DevReboot(){
        return ntvDevReboot(lgCntx);
    }
    public int DevShutdown(){
        return ntvDevShutdown(lgCntx);
    }

    public int StartUpdateFw(String FileName){ return ntvStartUpdateFw(lgCntx, FileName); }
    /**
     * Its native counterpart returns void, so unlike the other wrappers this gives the caller no
     * result code.
     */
    public void StopUpdateFw(){ ntvStopUpdateFw(lgCntx); }

    //--------------------------------------------------------------------------------------
    public static String GetEidInFo(int eid) {
        // Static, so it can describe error codes without an instance. For eid 0x1234 the result
        // starts with "0x00001234:" followed by the native text; a negative code prints as
        // eight-digit two's-complement hex, so -1 gives 0xffffffff.
        return String.format(Locale.ENGLISH, "0x%08x:%s", eid, ntvGetEidInFo(eid));
    }

    /**
     * These rates and counters are read fresh from native state on each call; nothing is cached on
     * the Java side.
     */
    public int VideoPlayFps() {
        return ntvVideoPlayFps(lgCntx);
    }
    public int VideoRecvFps(){
        return ntvVideoRecvFps(lgCntx);
    }
    public int StRecvBps(){
        return ntvStRecvBps(lgCntx);
    }
    public int VStListCount(){
        return ntvVStListCount(lgCntx);
    }
    public int AStListCount(){
        return ntvAStListCount(lgCntx);
    }
    public int ForceIDRCount(){
        return ntvForceIDRCount(lgCntx);
    }
    public int BadFrameCount(){
        return ntvBadFrameCount(lgCntx);
    }

    public int DevCtrlSt() {
        return ntvDevCtrlSt(lgCntx);
    }

    public int AppCtrlSt() {
        return ntvAppCtrlSt(lgCntx);
    }

    public int setACpt(boolean AcptEnable) {
        return ntvSetACpt(lgCntx, AcptEnable);
    }

    public int setCptEmpty(boolean empty) {
        return ntvSetCptEmpty(lgCntx, empty);
    }
    //---------------------------------解码---------------------------

    public static long CreateH264Dc() {
        // Decoder handles are independent of any lxPro context: creating, decoding and destroying
        // are all static calls that take only the handle.
        return ntvCreateH264Dc();
    }

    public static void DestroyH264Dc(long H264dc) {
        ntvDestroyH264Dc(H264dc);
    }

    /**
     * Returns the native result code; no decoded image comes back here. onDecodeH264Cbk receives
     * frames tagged with a decoder handle and channel, so one static listener can tell several
     * decoders apart.
     */
    public static int DecodeH264(long H264dc, byte[] data, long pts, long Iframe, int Channel) {
        return ntvDecodeH264(H264dc, data, pts, Iframe, Channel);
    }


    //---------------------------------------调用jni-----------------------------------------------
    private native long ntvCreate(String CntID);
    private native int ntvDestroy(long Cntx);

    private native int ntvConnectInt(long Cntx, int uid);
    private native int ntvConnectStr(long Cntx, String CntID);
    private native int ntvConnectStr1(long Cntx, String CntID, char role);
    private native int ntvSetMid(long Cntx, int ModeId);
    private native int ntvUidsInit(long Cntx, int[] CmdUids);
    private native int ntvDevUid(long Cntx);
    private native int ntvDisConnect(long Cntx);
    private native int ntvReConnect(long Cntx);
    private native int ntvCntState(long Cntx);
    private native int ntvPlayState(long Cntx);
    private native int ntvStState(long Cntx);

    private native int ntvStPlay(long Cntx, int video_type);
    private native int ntvStStop(long Cntx);

    private native int ntvDataForward(long Cntx, byte[] pBuf, int nLength);
    private native int ntvGetCfg(long Cntx, int CfgId);
    private native int ntvSetCfg(long Cntx, String jsonStr);
    private native int ntvGetSdDir(long Cntx, int DirType);
    private native int ntvSdDlStart(long Cntx, int DirType, String SrcFile, String DstFile);
    private native int ntvSdDlStop(long Cntx);
    private native boolean ntvSdDlState(long Cntx);
    private native int ntvCapture(long Cntx, int type, int shost, String desFile);

    private native long ntvRecTimes(long Cntx);
    private native int ntvRecState(long Cntx);
    private native int ntvRecStop(long Cntx);
    private native int ntvRecStart(long Cntx, boolean VideoOnly, String desFile);
    private native int ntvSlRecStart(long Cntx, int RecType, int Slot, boolean CycleRec, String desPath, int desDays);
    private native int ntvRecModel(long Cntx);

    private native int ntvRecSpsPps(long Cntx, byte[] sps, byte[] pps);
    private native int ntvRecH264(long Cntx, byte[] pFram, long TimeStamp, int Suggest);

    private native int ntvSdRecord(long Cntx, boolean enable);
    private native int ntvSdCapture(long Cntx, int ShotType);
    private native int ntvSdVodStart(long Cntx, String Name);
    private native int ntvSdVodPause(long Cntx, boolean pause);
    private native int ntvSdVodSeek(long Cntx, long PlayTime);
    private native int ntvSdVodStop(long Cntx);
    private native int ntvSdFileDel(long Cntx, int DirType, String FileName);
    private native int ntvSdFormat(long Cntx);
    private native int ntvDevCtlRoot(long Cntx, boolean enable);
    private native int ntvDevReset(long Cntx);
    private native int ntvDevReboot(long Cntx);
    private native int ntvDevShutdown(long Cntx);
    private native int ntvStartUpdateFw(long Cntx, String FileName);
    private native void ntvStopUpdateFw(long Cntx);
    //--------------------------------
    private native int ntvVideoPlayFps(long Cntx);
    private native int ntvVideoRecvFps(long Cntx);
    private native int ntvStRecvBps(long Cntx);
    private native int ntvVStListCount(long Cntx);
    private native int ntvAStListCount(long Cntx);
    private native int ntvForceIDRCount(long Cntx);
    private native int ntvBadFrameCount(long Cntx);
    private native int ntvDevCtrlSt(long Cntx);
    private native int ntvAppCtrlSt(long Cntx);
    private native int ntvSetACpt(long Cntx, boolean AcptEnable);
    private native int ntvSetCptEmpty(long Cntx, boolean empty);
    //-------------------------------------------------------------
    private static native long ntvCreateH264Dc(); // 0 -- failed
    private static native void ntvDestroyH264Dc(long H264dc);
    private static native int ntvDecodeH264(long H264dc, byte[] H264, long pts, long Iframe, int Channel);

    private static native String ntvGetEidInFo(int eid);
    //-----------命令元素键值------------------------------------------------------------------------------
    public native String ntvUserMsg();
    public native String ntvBuildDate();
    public native String ntvVersion();

    private static native String ntvkeyCmd();
    private static native String ntvkeyReturn();
    private static native String ntvkeyMsg();
    private static native String ntvkeyKey();
    private static native String ntvkeyValue();
    //-----------配置id------------------------------------------------------------------------------
    private static native int ntvDevCbkId();
    private static native String ntvkeyDevCbkPic();
    private static native String ntvkeyDevCbkRec();

    private static native int ntvSdCarCfgId();
    private static native String ntvkeySdRecTime();
    private static native String ntvkeySdFCover();
    private static native String ntvkeySdImgFmt();
    private static native String ntvkeySdRecFmt();

    private static native int ntvStCfgId();
    private static native String ntvkeyStCurRltIdx();
    private static native String ntvkeyStContrasts();
    private static native String ntvkeyStSaturation();
    private static native String ntvkeyStBrightness();
    private static native String ntvkeyStSharpness();
    private static native String ntvkeyStMirror();
    private static native String ntvkeyStBps();
    private static native String ntvkeyStGop();
    private static native String ntvkeyStFps();

    private static native int ntvWiFiCfgId();
    private static native String ntvkeyWiFiChannel();
    private static native String ntvkeyWiFiMode();
    private static native String ntvkeyWiFiPower();
    private static native String ntvkeyWiFiApSsid();
    private static native String ntvkeyWiFiApPwd();
    private static native String ntvkeyWiFiStSsid();
    private static native String ntvkeyWiFiStPwd();

    private static native int ntvSerialCfgId();
    private static native String ntvkeySpBaudrate();
    private static native String ntvkeySpDataBit();
    private static native String ntvkeySpStop();
    private static native String ntvkeySpParity();


    public static native long SystemTimeMs();
    //回调函数
    private void lgCntStateCbk(int CntState) { mHandler.lxSendMessage(MyHandler.elgCntState, CntState, 0, null, null); }
    /**
     * The frame is published by reference, so the listener sees the same object stored in
     * curFrameInFo, including any later change to it.
     */
    private void lgStreamCbk(lgFrameInFo lxFrameInFo) {
        curFrameInFo = lxFrameInFo;
        if (curFrameInFo == null) return;
        mHandler.lxSendMessage(MyHandler.elgStream, 0, 0, curFrameInFo, null);
    }
    private void lgCfgCbk(int CfgId, String cfg) {
        // Every config event is logged first. Events with null JSON are logged as "null" and then
        // dropped without reaching onCfgCbk.
        Log.i(TAG, String.format(Locale.ENGLISH, "lgCfgCbk: Kid:0x%08x jSon:%s", CfgId, cfg == null ? "null" : cfg));
        if (cfg == null) return;
        //------串口 等比较少设计到json结构体 需要解析
        if (CfgId == 0) {
            try {
                JSONObject jsonObject = new JSONObject(cfg);
                if (jsonObject.has(lgSerialPort.keyBaudrate())) {
                    Log.w(TAG, lgSerialPort.keyBaudrate() + ":" + jsonObject.getInt(lgSerialPort.keyBaudrate()));
                }
                if (jsonObject.has(lgSerialPort.keyDataBit())) {
                    Log.w(TAG, lgSerialPort.keyDataBit() + ":" + jsonObject.getInt(lgSerialPort.keyDataBit()));
                }
                if (jsonObject.has(lgSerialPort.keyStop())) {
                    Log.w(TAG, lgSerialPort.keyStop() + ":" + jsonObject.getInt(lgSerialPort.keyStop()));
                }
                if (jsonObject.has(lgSerialPort.keyParity())) {
                    Log.w(TAG, lgSerialPort.keyParity() + ":" + jsonObject.getInt(lgSerialPort.keyParity()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The JSON string travels as msg.obj, and handleMessage casts it back to String for
        // onCfgCbk.
        mHandler.lxSendMessage(MyHandler.elgCfg, CfgId, 0, cfg, null);
    }
    private void lgSrlDataCbk(byte[] SerialData) {
        if (SerialData == null) return;
        String Str = "";
        // Builds a hex dump for the log. Each byte is masked with 0xff so negative bytes print as
        // two digits: bytes 0x01 and (byte)0xAB give "01 ab ".
        for (int i = 0; i < SerialData.length; i++) {
            Str += String.format(Locale.ENGLISH, "%02x ", SerialData[i] & 0xff);
        }
        Log.d(TAG, String.format(Locale.ENGLISH, "lgSrlDataCbk: [%d] %s", SerialData.length, Str));
        // The same array reference is forwarded, so the listener reads the buffer object that was
        // passed in, not a copy.
        mHandler.lxSendMessage(MyHandler.elgSrlData, 0, 0, SerialData, null);
    }
    private void lgDevInFoCbk(lgDevInFo DebInFo) {
        // A null record is dropped here, so onDevInFoCbk never receives null.
        if (DebInFo == null) return;
        mHandler.lxSendMessage(MyHandler.elgDevInFo, 0, 0, DebInFo, null);
    }
    private void lgFileListCbk(int ErrCode, int state, lgFileItem[] flist) {
        // Logging happens before the null check, so a null list still appears in the log with
        // length 0, even though no callback follows.
        Log.w(TAG, String.format(Locale.ENGLISH, "lgFileListCbk: State:0x%x  Pkgt:%d  FileList:%d", ErrCode, state, flist == null ? 0 : flist.length));
        if (flist == null) return;
        // Null items inside a non-null list are logged as NULL and are still forwarded inside the
        // array to onFileListCbk.
        for (lgFileItem item : flist) {
            Log.i(TAG, "lgFileListCbk:" + (item == null ? "NULL" : item.toString()));
        }
        mHandler.lxSendMessage(MyHandler.elgFileList, ErrCode, state, flist, null);
    }
    private void lgDlStateCbk(int ErrorCode, lgDlState DlState) {
        // A zero code logs as "0"; any other code prints as eight-digit hex, so 5 becomes
        // 0x00000005.
        String ecode = ErrorCode == 0 ? "0" : String.format(Locale.ENGLISH, "0x%08x", ErrorCode);
        long dt = System.currentTimeMillis();
        // lastDlStateTime is 0 only before the first call, so the first logged dt is 0. After
        // that it is the gap in milliseconds since the previous download-state callback.
        if (lastDlStateTime == 0) lastDlStateTime = dt;

        Log.i(TAG, String.format(Locale.ENGLISH, "lgDlStateCbk: State:%s  %s   dt:%d", ecode, DlState == null ? "null" : DlState.toString(), dt - lastDlStateTime));
        lastDlStateTime = dt;
        // Unlike most callbacks here, a null DlState is still forwarded, so onDlStateCbk must
        // accept null.
        mHandler.lxSendMessage(MyHandler.elgDlState, ErrorCode, 0, DlState, null);
    }
    private void lgHwInFoCbk(String HwInFo) {
        // A null string is dropped before parsing, so the shared mHwInFo keeps its previous
        // contents in that case.
        if (HwInFo == null) return;
        // Parses into the shared mHwInFo, replacing its previous contents. The text logged next is
        // the raw JSON, because lgHwInFo.toString returns the source string.
        mHwInFo.init(HwInFo);
        mHwInFo.printf();
        Log.i(TAG, "lgHwInFoCbk:" + mHwInFo.toString());
        mHwInFo.printf();
        mHandler.lxSendMessage(MyHandler.elgHwInFo, 0, 0, mHwInFo, null);
    }

    private void lgUpdateFwCbk(int ErrCode, float percent){
        // The listener runs directly on the thread that invokes this method, not on the handler's
        // Looper thread.
        Log.i(TAG, "lgUpdateFwCbk: " + GetEidInFo(ErrCode) + " percen:" + percent);
        if (mUpdateFwCbk != null) mUpdateFwCbk.onUpdateFwCbk(this, ErrCode, percent);
    }

    private void lgCaptureCbk(int CapType, String DesFile) {
        // DesFile is forwarded without a null check, so onCaptureCbk can receive null.
        mHandler.lxSendMessage(MyHandler.elgCapture, CapType, 0, DesFile, null);
    }

    //---------------
    public void C2JavaByMap() {
        //转json
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("xxh", "xxh1");
            jsonObject.put("xxg", 123);
            jsonObject.put("xxs", 12.2);
            jsonObject.put("xxn", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = jsonObject.toString();
        Log.i(TAG, "json2StrByMap: " + jsonStr);
        try {
            JSONObject JsonObj = new JSONObject(jsonStr);
            if (JsonObj.has("xxh")) Log.w(TAG, "xxh:" + JsonObj.getString("xxh"));
            if (JsonObj.has("xxg")) Log.w(TAG, "xxg:" + JsonObj.getInt("xxg"));
            if (JsonObj.has("xxs")) Log.w(TAG, "xxs:" + JsonObj.getDouble("xxs"));
            if (JsonObj.has("xxn")) Log.w(TAG, "xxn:" + JsonObj.getString("xxn"));
            if (JsonObj.has("xdn")) Log.w(TAG, "xdn:" + JsonObj.getString("xdn"));
            else Log.w(TAG, "xdn:" + "没有");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //*********************************************************************************************************************
    //***********************************************回调函数类型*********************************************************
    //*********************************************************************************************************************

    public interface Callback {
        /**
         * Every method here is invoked from MyHandler.handleMessage, so it runs on the Looper
         * thread where the lxPro instance was created. The first argument identifies the source
         * instance when one listener serves several.
         */
        public void onCntStateCbk(lxPro me, int state);

        public void onStreamCbk(lxPro me, lgFrameInFo frame);

        public void onCfgCbk(lxPro me, int CfgId, String jSon);

        public void onSrlDataCbk(lxPro me, byte[] SerialData);

        public void onDevInFoCbk(lxPro me, lgDevInFo DevInFo);

        public void onFileListCbk(lxPro me, int ErrCode, int Pkgt, lgFileItem[] fList);

        public void onDlStateCbk(lxPro me, int ErrCode, lgDlState DlState);

        public void onHwInFoCbk(lxPro me, lgHwInFo HwInFo);

        public void onCaptureCbk(lxPro me, int CapType, String DesFile);
    }



    public static class lgFrameInFo {
        public int UserId;//通道号
        public int W;
        public int H;
        public byte[] FrameBuf;

        public int StType;//0 主码流 1字码流
        public int FrameType;//1 -> I 0-> P
        public int FrameNum;
        public int FrameRate;
        public int RecTimes;
        public long Pts;
        public long DisplayMs;//显示时间
        @NonNull
        @Override
        public String toString() {
            // Prints the buffer length rather than its bytes, and 0 when FrameBuf is null.
            return String.format(Locale.ENGLISH, "lxFrameInFo: WxH=%dx%d  StType:%d  FrameType:%d   fLength:%d  Pts:%d", W, H, StType, FrameType,
                    FrameBuf == null ? 0 : FrameBuf.length, Pts);
        }
    }

    public static class lgDevInFo {
        public long SdCap;
        public long SdUse;
        public int RecSubTms;
        public boolean IsOnline;
        public boolean IsFull;
        public boolean IsCover;
        public boolean DevCtrlSt;
        public boolean AppCtrlSt;
        public int WiFiLevel;

        @NonNull
        @Override
        public String toString() {
            // Booleans print as 1 or 0, and SdCap and SdUse print as a pair, so 1000 and 250
            // appear as (1000/250).
            return String.format(Locale.ENGLISH, "logDevInFo: SdCap:(%d/%d)  RecSubTms:%d  IsOnline:%d IsFull:%d IsCover:%d DevCtrlSt:%d AppCtrlSt:%d WiFiLevel:%d",
                    SdCap, SdUse, RecSubTms, IsOnline ? 1 : 0, IsFull ? 1 : 0, IsCover ? 1 : 0, DevCtrlSt ? 1 : 0, AppCtrlSt ? 1 : 0, WiFiLevel);
        }
    }

    public static class lgFileItem {
        public int FType;//lgFileType  0 文件 1 目录
        public long Size;
        public String Name;

        @NonNull
        @Override
        public String toString() {
            // FType is left-aligned in at least two columns and Size in at least five. Longer
            // values are printed in full, not cut.
            return String.format(Locale.ENGLISH, "lgFileItem: FType:%-2d  Size:%-5d Name:%s", FType, Size, Name);
        }
    }

    public static class lgDlState {
        public int FType;
        public long Size;
        public long Receive;
        public String Name;
        public int PkgType;//lgClientDataType

        @NonNull
        @Override
        public String toString() {
            // Shows progress as received/size, so 512 of 2048 bytes prints as 512/2048 inside
            // fixed-width padding.
            return String.format(Locale.ENGLISH, "文件:%-15s 大小:%8d/%-8d  FileType:%d  PkgType:%d", Name, Receive, Size, FType, PkgType);
        }
    }

    public static class lgHwInFo {
        /**
         * JSON keys read by init. Elements of the support array are objects with key and value
         * members.
         */
        private final static String eKeydevver = "devver";
        private final static String eKeyboardtype = "boardtype";
        private final static String eKeyudpsize = "udpsize";
        private final static String eKeytcpsize = "tcpsize";
        private final static String eKeysupport = "support";
        private final static String eKeyresolution1 = "resolution1";
        private final static String eKeyinterpolation = "interpolation";
        private final static String eKeysupportkey = "key";
        private final static String eKeysupportvalue = "value";

        /**
         * reset returns these fields to null, 0 or empty before each parse, so any key missing
         * from the JSON ends up at that default.
         */
        public String devver;
        public String boardtype;
        public int udpsize;
        public int tcpsize;
        /**
         * The final collections are cleared and refilled in place, so a reference held by a caller
         * sees the new contents after each init.
         */
        public final Map<String, Integer> support = new HashMap<>();
        public final List<Point> resolution1 = new ArrayList<>();
        public Point interpolation;


        /**
         * Raw JSON from the last init call, returned unchanged by toString.
         */
        private String srcStr;

        public lgHwInFo() {
        }

        public lgHwInFo(String hwInFo) {
            init(hwInFo);
        }

        /**
         * Packed version with the major part in bits 8 to 15 and the minor part in bits 0 to 7, so
         * "1.2" gives 0x0102 (258). It is set to 0 when devver is missing or its first two parts
         * are not integers.
         */
        private int devverint = 0;

        public void init(String hwInFo) {
            srcStr = hwInFo;
            // srcStr is recorded and the fields are cleared before the input is checked, so even a
            // null or empty string resets the parsed fields.
            reset();
            if (hwInFo == null || TextUtils.isEmpty(hwInFo)) return;
            // Any exception, from bad JSON or a wrong value type, is swallowed. Fields filled
            // before the failure keep their values, and later ones stay at their reset defaults.
            try {
                JSONObject jsonObject = new JSONObject(hwInFo);

                devver = jsonObject.has(eKeydevver) ? jsonObject.getString(eKeydevver) : null;
                boardtype = jsonObject.has(eKeyboardtype) ? jsonObject.getString(eKeyboardtype) : null;
                udpsize = jsonObject.has(eKeyudpsize) ? jsonObject.getInt(eKeyudpsize) : 0;
                tcpsize = jsonObject.has(eKeytcpsize) ? jsonObject.getInt(eKeytcpsize) : 0;

                //---------------------------------支持的指令
                JSONArray jsoArraySup = jsonObject.has(eKeysupport) ? jsonObject.getJSONArray(eKeysupport) : null;
                if (jsoArraySup != null)
                    for (int k = 0; k < jsoArraySup.length(); k++) {
                        JSONObject jsoEle = jsoArraySup.getJSONObject(k);
                        String key = jsoEle.has(eKeysupportkey) ? jsoEle.getString(eKeysupportkey) : null;
                        Integer value = jsoEle.has(eKeysupportvalue) ? jsoEle.getInt(eKeysupportvalue) : 0;

                        if (key != null && !TextUtils.isEmpty(key))
                            support.put(key, value);
                    }

                devverint = 0;
                if (!TextUtils.isEmpty(devver)) {
                    // split takes a regex, so the dot is escaped. "2.10.5" splits into three parts
                    // and only the first two are used, giving (2<<8)|10 = 0x020A; parts above 255
                    // are masked, so 256 contributes 0.
                    String[] ds = devver.split("\\.");
                    if (ds.length >= 2) {
                        try {
                            int maj = Integer.parseInt(ds[0]);
                            int min = Integer.parseInt(ds[1]);
                            devverint = (maj & 0xFF) << 8 | min & 0xFF;
                        } catch (Exception e) {
                            // IGNORE
                        }
                    }
                }
                //-----------------------------------------支持的分辨率
                JSONArray jsoArrayRe = jsonObject.has(eKeyresolution1) ? jsonObject.getJSONArray(eKeyresolution1) : null;
                // Each entry is a WxH string. Entries that do not parse are skipped instead of
                // failing the whole list.
                if (jsoArrayRe != null)
                    for (int k = 0; k < jsoArrayRe.length(); k++) {
                        String SrtWxH = jsoArrayRe.getString(k);

                        Point WxH = getXY(SrtWxH, "x");
                        if (WxH != null) resolution1.add(WxH);
                    }
                //-----------------------------
                interpolation = getXY(jsonObject.has(eKeyinterpolation) ? jsonObject.getString(eKeyinterpolation) : null, "x");

            } catch (Exception e) {
                //IGNORE
            }
        }

        public boolean bSupWiFiCfig() {
            // True for any version with a nonzero major part, or for 0.3 and above: "0.2" packs to
            // 2 and fails, "0.3" packs to 3 and passes, "1.0" packs to 256 and passes.
            return devverint >= 0x0003;
        }

        //长的是 值String 短的为key
        private Point getXY(String XxY, String key) {
            // Splits on key as a regex and needs exactly two integer parts, so "1920x1080" gives
            // Point(1920, 1080). "1920x" splits into one part because trailing empty strings are
            // dropped, so it yields null, as do "axb" and "1x2x3".
            if (XxY == null || TextUtils.isEmpty(XxY)) return null;
            String[] dss = XxY.split(key);
            if (dss.length != 2) return null;
            try {
                int x = Integer.parseInt(dss[0]);
                int y = Integer.parseInt(dss[1]);
                return new Point(x, y);
            } catch (Exception e) {
                //IGNORE
            }
            return null;
        }

        private void reset() {
            // devverint and srcStr are not touched here. init sets srcStr just before calling this
            // method, and recomputes devverint only once the JSON has parsed that far.
            devver = null;
            boardtype = null;
            udpsize = 0;
            tcpsize = 0;
            support.clear();
            resolution1.clear();
            interpolation = null;
        }

        @NonNull
        @Override
        public String toString() {
            return srcStr;
        }

        public void printf() {
            // The packed devverint is printed next to the text version in eight-digit hex, so 1.2
            // shows as (0x00000102).
            Log.i(TAG, "devver       :" + devver + " " + String.format(Locale.ENGLISH, "(0x%08x)", devverint));
            Log.i(TAG, "boardtype    :" + boardtype);
            Log.i(TAG, "udpsize      :" + udpsize);
            Log.i(TAG, "tcpsize      :" + tcpsize);
            Log.i(TAG, "support      :" + support.size());

            // HashMap iteration order is unspecified, so support entries may print in any order.
            for (Map.Entry<String, Integer> entry : support.entrySet()) {
                Log.i(TAG, "        entry:" + entry.getKey() + " : " + entry.getValue());
            }
            Log.i(TAG, "resolution1  :" + resolution1.size());
            for (Point entry : resolution1) {
                Log.i(TAG, "        entry:" + entry.toString());
            }
            Log.i(TAG, "interpolation:" + (interpolation != null ? interpolation.toString() : "null"));
        }
    }
    //-------------配置子id-----------------------------------
    public static class lxCmd {
        /**
         * Each accessor fetches its string from native code on every call. Subclasses inherit
         * these static methods, so lgWiFi.keyCmd() and similar calls resolve to these same
         * methods.
         */
        public static String keyCmd(){ return ntvkeyCmd(); }
        public static String keyReturn(){ return ntvkeyReturn(); }
        public static String keyMsg(){ return ntvkeyMsg(); }
        public static String keyKey(){ return ntvkeyKey(); }
        public static String keyValue(){ return ntvkeyValue(); }
    }

    public static class lgDevCbk {
        /**
         * Does not extend lxCmd, so the generic command keys are not reachable through this class
         * name.
         */
        public static int getKId(){ return ntvDevCbkId(); }
        public static String keyDevCbkPic(){ return ntvkeyDevCbkPic(); }
        public static String keyDevCbkRec(){ return ntvkeyDevCbkRec(); }
    }

    public static class lgSdCarCfg extends lxCmd {
        /**
         * Each group pairs a config id supplied by native code with the key strings for that
         * group's JSON fields.
         */
        public static int getKId(){ return ntvSdCarCfgId(); }
        public static String keyRecTime(){ return ntvkeySdRecTime(); }
        public static String keyFCover(){ return ntvkeySdFCover(); }
        public static String keyImgFmt(){ return ntvkeySdImgFmt(); }
        public static String keyRecFmt(){ return ntvkeySdRecFmt(); }
    }

    public static class lgStrSet extends lxCmd {
        public static int getKId(){ return ntvStCfgId(); }
        public static String keyCurRltIdx(){ return ntvkeyStCurRltIdx(); }
        public static String keyContrasts(){ return ntvkeyStContrasts(); }
        public static String keySaturation(){ return ntvkeyStSaturation(); }
        public static String keyBrightness(){ return ntvkeyStBrightness(); }
        public static String keySharpness(){ return ntvkeyStSharpness(); }
        public static String keyMirror(){ return ntvkeyStMirror(); }
        public static String keyBps(){ return ntvkeyStBps(); }
        public static String keyGop(){ return ntvkeyStGop(); }
        public static String keyFps(){ return ntvkeyStFps(); }
    }

    public static class lgWiFi extends lxCmd {
        public static int getKId(){ return ntvWiFiCfgId(); }
        public static String keyChannel(){ return ntvkeyWiFiChannel(); }
        public static String keyMode(){ return ntvkeyWiFiMode(); }
        public static String keyPower(){ return ntvkeyWiFiPower(); }
        public static String keyApSsid(){ return ntvkeyWiFiApSsid(); }
        public static String keyApPwd(){ return ntvkeyWiFiApPwd(); }
        public static String keyStSsid(){ return ntvkeyWiFiStSsid(); }
        public static String keyStPwd(){ return ntvkeyWiFiStPwd(); }
    }

    public static class lgSerialPort extends lxCmd {
        public static int getKId(){ return ntvSerialCfgId(); }
        public static String keyBaudrate(){ return ntvkeySpBaudrate(); }
        public static String keyDataBit(){ return ntvkeySpDataBit(); }
        public static String keyStop(){ return ntvkeySpStop(); }
        public static String keyParity(){ return ntvkeySpParity(); }
    }


    //***********************************************解码回调*********************************************************
    public static class H264DcInFo {
        /**
         * A snapshot of one decoded frame, filled by onDecodeH264Cbk. yuv is the array passed in,
         * not a copy.
         */
        public int state = -1;//0 newframe -1 error
        public long h264dc = 0;
        public byte[] yuv = null;
        public int w = 0;
        public int h = 0;
        public long pts = 0;
        public long FrameNum = 0;
        public int channel = 0;

        public H264DcInFo(int state, long h264dc, byte[] yuv, int w, int h, long pts, long FrameNum, int channel) {
            this.state = state;
            this.h264dc = h264dc;
            this.yuv = yuv;
            this.w = w;
            this.h = h;
            this.pts = pts;
            this.FrameNum = FrameNum;
            this.channel = channel;
        }

        @Override
        public String toString() {
            // Logs the yuv length rather than its contents, and 0 when it is absent.
            return String.format(Locale.ENGLISH, "state:%d  h264dc:%d, h264:%d, pts:%6d, FrameNum:%6d, channel:%d", state, h264dc, yuv != null ? yuv.length : 0, pts, FrameNum, channel);
        }
    }

    public interface H264DcCbk {
        public void onlxProH264DcCbkCbk(H264DcInFo h264DcInFo);
    }

    public interface UpdateFwCbk {
        public void onUpdateFwCbk(lxPro pro, int ErrCode, float percent);
    }
    //回调回调函数
    private static void onDecodeH264Cbk(int state, long h264dc, byte[] yuv, int w, int h, long pts, long FrameNum, int channel) {
        // Logs every call, then drops frames with a negative state, a zero decoder handle, no
        // image data, or a non-positive width or height. Only frames that pass are wrapped and
        // posted.
        Log.d(TAG, String.format(Locale.ENGLISH, "onDecodeH264Cbk: state:%d, w:%d, h:%d, pts:%d, FrameNum:%d, channel:%d", state, w, h, pts, FrameNum, channel));
        if (state < 0 || h264dc == 0 || yuv == null || w <= 0 || h <= 0) return;
        final H264DcInFo dcInfo = new H264DcInFo(state, h264dc, yuv, w, h, pts, FrameNum, channel);
        // Posting moves delivery onto H264Handler's Looper thread. The yuv array is captured by
        // reference, so the listener reads whatever it holds when the Runnable runs.
        H264Handler.post(new Runnable() {
            @Override
            public void run() {
                if (mH264DcCbk != null) {
                    mH264DcCbk.onlxProH264DcCbkCbk(dcInfo);
                }
            }
        });
    }

    // time of the previous download state callback
    private long lastDlStateTime = 0;

}
