/*
 * Keeps one shared manager that sends device calls to one of two handler singletons, chosen by the
 * current SDK type, and passes the handlers' events on to listener fields the app sets. The type
 * starts as Null. It becomes Fld when the lxPro connection reaches its check-done state, and Uav
 * when the controller reports a connection. Per-device calls read sdkType while holding the
 * handlers lock and return false, 0, -1 or null when that type has no handler. Lifecycle calls go
 * to every handler. init is where this object registers itself as callback and listener on each
 * handler. The manager also works out output frame sizes from device data or the Wi-Fi SSID, and
 * runs a timed poll thread that cleanup pauses and prepare resumes.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.briviLio.lxPro;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Implements both lxPro callback interfaces and the controller listener, so a single object
 * receives events from both handlers and tags each event with the handler it came from.
 */
public class SdkManager extends DeviceBase implements lxPro.Callback, lxPro.UpdateFwCbk, UavSdkController.ControllerListener
{
    /**
     * Built eagerly when the class loads. The instance fields, including handlers, are set before
     * the constructor body runs, so the poller starts with the handler map already filled.
     */
    private static final SdkManager instance = new SdkManager();
    /**
     * Maps SSID prefixes to SDK types. HashMap keys must match exactly, so the two FLOW spellings
     * are separate entries.
     */
    private static final Map<String, SdkType> ssidPrefixMap = new HashMap<String, SdkType>(){{
        put("FlOW_", SdkType.Uav);
        put("FLOW_", SdkType.Uav);
        put("WIFI_", SdkType.Fld);
        put("GD89Pro_", SdkType.Fld);
        put("WTECH-", SdkType.Fld);
        put("WTECH_", SdkType.Fld);
    }};

    public static SdkManager getInstance() { return instance; }
    /**
     * Private, so getInstance is the only way to reach the manager. Building it starts the
     * background poller at once.
     */
    private SdkManager()
    {
        restartPoller();
    }

    public enum SdkType { Null, Uav, Fld, Jl }

    /**
     * Listener for connection progress and for type changes that setSdkType reports.
     */
    public interface StateCallback
    {
        /**
         * dev is the handler the event came from: the Fld handler for lxPro states, and the
         * controller itself for Uav connection changes.
         */
        void onStateChanged(DeviceBase dev, ConnState state);
        void onSdkTypeChanged(SdkType type);
    }
    /**
     * Receives lxPro stream frames as they are and controller JPEGs wrapped in a frame object,
     * plus per-frame tracking boxes.
     */
    public interface FrameCallback
    {
        void onFrame(DeviceBase dev, lxPro.lgFrameInFo frame);
        void onFrameMeta(int counter, UavSdkController.TrackBox track);
    }
    public interface FwUpdateCallback
    {
        void onProgress(DeviceBase dev, int status, float progress);
    }
    public interface CfgCallback
    {
        void onConfig(DeviceBase dev, int cmd, String json);
    }
    /**
     * onData carries serial data from the Fld handler. onRawData carries control messages from the
     * Uav controller.
     */
    public interface DataCallback
    {
        void onData(DeviceBase dev, byte[] data);
        void onRawData(DeviceBase dev, byte[] data);
    }

    /**
     * These listener fields are public and start as null. Every dispatch checks for null, so
     * clearing a field stops delivery without any error.
     */
    public StateCallback stateCallback = null;
    public FrameCallback frameCallback = null;
    public DataCallback  dataCallback = null;
    public FwUpdateCallback fwUpdateCallback = null;
    public CfgCallback cfgCallback = null;

    /**
     * stopPoller clears pollThread first, so the null check that follows always passes and each
     * call starts a new thread.
     */
    private void restartPoller()
    {
        stopPoller();
        if (pollThread == null)
        {
            pollThread = new PollThread();
            pollThread.start();
        }
    }
    /**
     * Clearing running covers an interrupt that lands outside sleep. An interrupt during sleep
     * throws, and the catch in run leaves the loop.
     */
    private void stopPoller()
    {
        if (pollThread != null) {
            pollThread.running = false;
            pollThread.interrupt();
            pollThread = null;
        }
    }

    private PollThread pollThread = null;
    /**
     * Loops every 10 ms. A pass only records the time when the thread is not paused and more than
     * 1000 ms have passed since the last recorded pass.
     */
    public class PollThread extends Thread
    {
        public boolean running = true;
        public boolean paused = false;

        /**
         * Starts at 0, so the first unpaused pass after about 10 ms already counts as more than a
         * second after the last one.
         */
        private long lastTime = 0L;
        private long lastSample = 0L;
        @Override
        public void run()
        {
            while (running)
            {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    break;
                }

                long curTime = System.currentTimeMillis();
                // Ten-millisecond sleeps let a stop or pause take effect quickly while the
                // once-per-second gate stays in place.
                if (paused || (curTime - lastTime) <= 1000)
                    continue;
                lastTime = curTime;
            }
        }
    }

    /**
     * Only setSdkType changes this. While it is Null, and also for Jl, no handler exists, so every
     * per-type call returns its fallback value.
     */
    private SdkType sdkType = SdkType.Null;
    public SdkType getSdkType() { return this.sdkType; }
    public boolean isUavType() { return this.sdkType == SdkType.Uav; }
    /**
     * Wi-Fi here means the Fld type, the one served by the lxPro-based handler.
     */
    public boolean isWifiType() { return this.sdkType == SdkType.Fld; }
    /**
     * Null is ignored, so once a type is set it never returns to Null. Listeners are told when the
     * type changes, or when the flow state of the new type's handler differs from the cached
     * isFlowDevice.
     */
    public void setSdkType(SdkType type)
    {
        if (type == SdkType.Null)
            return;

        boolean hasChanged = (sdkType != type);
        // Assigned before isFlow() below so the flow check reads the handler for the new type.
        sdkType = type;

        if (!hasChanged && isFlowDevice == instance.isFlow())
            return;

        // The refreshed flow state is cached so the next call can skip notifying when neither the
        // type nor the flow state has moved.
        isFlowDevice = instance.isFlow();
        Log.i("lxSdkUtil", "检测SDK +: SSID:" + CommonUtils.getCurrentWifiName(appContext) + "   mSdkType:" + sdkType + "  bFlowDev:" + isFlowDevice);
        if (this.stateCallback != null)
            this.stateCallback.onSdkTypeChanged(this.sdkType);
    }



    private Context appContext = null;
    private boolean pending = false;
    @Override
    public int init(Context context)
    {
        // Keeps the application context, or null, for SSID lookups. Each handler still receives
        // the context exactly as passed.
        appContext = (context != null) ? context.getApplicationContext() : null;
        synchronized (handlers) {
            for (SdkType type : handlers.keySet()) {
                DeviceBase dev = handlers.get(type);
                if (dev != null) {
                    dev.init(context);
                    // SignalDevice receives this object twice, once as its stream and state
                    // callback and once as its firmware-update callback. The controller receives
                    // it as its listener. Returns 0 whatever the handlers report.
                    if (dev instanceof SignalDevice) {
                        ((SignalDevice) dev).setCallbacks(this, this);
                    } else if (dev instanceof UavSdkController) {
                        ((UavSdkController) dev).setListener(this);
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public boolean isFlow()
    {
        synchronized (handlers) {
            DeviceBase dev = handlers.get(sdkType);
            return (dev != null) ? dev.isFlow() : false;
        }
    }

    @Override
    public boolean hasFunctionBits() {
        synchronized (handlers) {
            DeviceBase dev = handlers.get(sdkType);
            return (dev != null) ? dev.hasFunctionBits() : false;
        }
    }

    /**
     * Flow state last seen by setSdkType, compared there with the live isFlow result.
     */
    private boolean isFlowDevice = false;
    @Override
    public int getFunctionBits(boolean isMain)
    {
        synchronized (handlers) {
            DeviceBase dev = handlers.get(sdkType);
            return (dev != null) ? dev.getFunctionBits(isMain) : 0;
        }
    }

    @Override
    protected Point getFrameSize(int videoType, int streamFormat, int encodeFormat)
    {
        synchronized (handlers) {
            DeviceBase dev = handlers.get(sdkType);
            return (dev != null) ? dev.getFrameSize(videoType, streamFormat, encodeFormat) : null;
        }
    }

    public Point getInterpolatedSize(int frameWidth, int frameHeight, boolean isEis, boolean is4k)
    {
        // A missing or zero dimension falls back to 16:9, which sends the call into the landscape
        // branch. For example, 0x0 gives aspect 1.78 and a base size of 640x480.
        float aspect = (frameWidth > 0 && frameHeight > 0) ? 1.0f * frameWidth / frameHeight : 16 / 9.f;

        // 优先使用设备提供的自定义尺寸
        if (hasFunctionBits())
        {
            // With function bits, a positive size from the device is used as is, and (0, 0) means
            // keep the input size. Any other result falls through to the SSID rules.
            Point corrSize = getFrameSize(frameWidth, frameHeight, isEis ? 1 : 2);
            if (corrSize != null) {
                if ((corrSize.x > 0) && (corrSize.y > 0))
                {
                    LogUtils.logDebug("lxSdkUtil", "自定义差值: en4K:%d [%d, %d] -> [%d, %d]", is4k ? 1 : 0, frameWidth, frameHeight, corrSize.x, corrSize.y);
                    return corrSize;
                }
                else if ((corrSize.x == 0) && (corrSize.y == 0))
                {
                    corrSize.x = frameWidth;
                    corrSize.y = frameHeight;
                    LogUtils.logDebug("lxSdkUtil", "自定义默认: en4K:%d [%d, %d] -> [%d, %d]", is4k ? 1 : 0, frameWidth, frameHeight, corrSize.x, corrSize.y);
                    return corrSize;
                }
            }
        }


        // The SSID rules run only when the device size is absent or unusable. A null or empty SSID
        // leaves the base size unrounded.
        String ssid = CommonUtils.getCurrentWifiName(appContext);

        // Every 4K to 10K SSID tag uses this fixed size and ignores the frame's aspect. The size
        // is 4096x2160 when is4k is set and 1920x1080 otherwise.
        Point largeSize = new Point((is4k)?4096:1920, (is4k)?2160:1080);


        // A ratio strictly above 1 is treated as landscape. Square frames take the portrait
        // branch.
        if(aspect > 1f)// 横向
        {
            // Frames with a short side under 480 are raised to 640x480. Larger frames keep their
            // own size in a separate Point.
            Point size = new Point((Math.min(frameWidth, frameHeight) < 480) ? new Point(640, 480) : new Point(frameWidth, frameHeight));

            Point tempSize = size;
            if (!TextUtils.isEmpty(ssid))
            {
                // Tags are tried in the order shown and the first match wins. In the P tags the
                // height is fixed and the width is scaled by aspect, with the fraction dropped.
                if(ssid.contains("720P")) {
                    size.set((int) (aspect * 720), 720);
                }
                else if(ssid.contains("1080P")){

                    size.set((int)(aspect*1080), 1080);
                }
                else if(ssid.contains("4K")){
                    size.set(largeSize.x, largeSize.y);
                }
                else if(ssid.contains("5K")){

                    size.set(largeSize.x, largeSize.y);
                }
                else if(ssid.contains("6K")){


                    size.set(largeSize.x, largeSize.y);
                }
                else if(ssid.contains("7K")){

                    size.set(largeSize.x, largeSize.y);
                }
                else if(ssid.contains("8K")){

                    size.set(largeSize.x, largeSize.y);
                }
                else if(ssid.contains("9K")){

                    size.set(largeSize.x, largeSize.y);
                }
                else if(ssid.contains("10K")){


                    size.set(largeSize.x, largeSize.y);
                }

                // Only the width is rounded to a multiple of 16. For example, a 960x640 frame
                // (aspect 1.5) with a 720P SSID becomes 1080x720, and 1080/16=67.5 rounds to 68,
                // giving 1088x720. A non-empty SSID with no tag still rounds: 1000x600 gives
                // 1008x600.
                tempSize = new Point(size.x, size.y);
                tempSize.x = Math.round(tempSize.x/16F)*16;
            }

            Log.d("lxSdkUtil", String.format(Locale.ENGLISH, "getInterpolation w > h: [%4dx%4d]->[%4dx%4d]->[%4dx%4d]  %5.2f  %s",
                    frameWidth, frameHeight, size.x, size.y,
                    tempSize.x, tempSize.y,
                    aspect,
                    ssid));

            return tempSize;
        }
        else
        {
            // Aspect becomes height over width, so the P tags scale the height from a fixed width.
            aspect = 1 / aspect;
            // Small portrait frames are raised to 480x640, the swapped form of the landscape
            // minimum.
            Point size = (Math.min(frameWidth, frameHeight) < 480) ? new Point(480, 640) : new Point(frameWidth, frameHeight);
            Point tempSize = size;
            if (!TextUtils.isEmpty(ssid))
            {
                if(ssid.contains("720P")) {
                    size.set(720, (int) (aspect * 720));
                }
                else if(ssid.contains("1080P")){

                    size.set(1080, (int)(aspect*1080));
                }
                else if(ssid.contains("4K")){

                    // The large size is swapped so that portrait output stays taller than it is
                    // wide.
                    size.set(largeSize.y, largeSize.x);
                }
                else if(ssid.contains("5K")){
                    size.set(largeSize.y, largeSize.x);
                }
                else if(ssid.contains("6K")){

                    size.set(largeSize.y, largeSize.x);

                }
                else if(ssid.contains("7K")){
                    size.set(largeSize.y, largeSize.x);
                }
                else if(ssid.contains("8K")){
                    size.set(largeSize.y, largeSize.x);
                }
                else if(ssid.contains("9K")){
                    size.set(largeSize.y, largeSize.x);
                }
                else if(ssid.contains("10K")){

                    size.set(largeSize.y, largeSize.x);

                }

                tempSize = new Point(size.x,size.y);
                // Only the height is rounded here. For example, 720x1280 with a 720P SSID gives
                // aspect 1.78, a height of 1280, and 1280/16=80, so the size stays 720x1280.
                tempSize.y = Math.round(tempSize.y/16F)*16;
            }

            Log.d("lxSdkUtil", String.format(Locale.ENGLISH, "getInterpolation w < h: [%4dx%4d]->[%4dx%4d]->[%4dx%4d]  %5.2f  %s",
                    frameWidth, frameHeight, size.x, size.y,
                    tempSize.x, tempSize.y,
                    aspect,
                    ssid));

            return tempSize;
        }
    }

    /**
     * Restore, reset, prepare, cleanup, preview, connect and disconnect all go to every handler,
     * whatever the current type is.
     */
    @Override
    public void restoreState(Bundle bundle)
    {
        synchronized (handlers) {
            for (SdkType type : handlers.keySet()) {
                DeviceBase dev = handlers.get(type);
                if (dev != null) dev.restoreState(bundle);
            }
        }
    }

    @Override
    public void reset()
    {
        synchronized (handlers) {
            for (SdkType type : handlers.keySet()) {
                DeviceBase dev = handlers.get(type);
                if (dev != null)
                    dev.reset();
            }
        }
    }

    @Override
    public void prepare()
    {
        synchronized (handlers) {
            for (SdkType type : handlers.keySet()) {
                DeviceBase dev = handlers.get(type);
                if (dev != null)
                    dev.prepare();
            }
        }
        // Resumes the poller's once-per-second pass after the handlers are prepared.
        if (pollThread != null) pollThread.paused = false;
    }

    @Override
    public void cleanup()
    {
        synchronized (handlers) {
            for (SdkType type : handlers.keySet()) {
                DeviceBase dev = handlers.get(type);
                if (dev != null)
                    dev.cleanup();
            }
        }
        // Pauses the poller's pass after handler cleanup. The thread keeps sleeping in 10 ms steps
        // until prepare or a stop.
        if (pollThread != null) pollThread.paused = true;
    }

    @Override
    public void startPreview()
    {
        synchronized (handlers) {
            for (SdkType type : handlers.keySet()) {
                DeviceBase dev = handlers.get(type);
                if (dev != null)
                    dev.startPreview();
            }
        }
    }

    @Override
    public void stopPreview()
    {
        synchronized (handlers) {
            for (SdkType type : handlers.keySet())
            {
                DeviceBase dev = handlers.get(type);
                if (dev != null) dev.stopPreview();
            }
        }
    }


    /**
     * Holds only Fld and Uav entries, and also serves as the lock for every per-type lookup and
     * broadcast in this class.
     */
    private final Map<SdkType, DeviceBase> handlers = new HashMap<SdkType, DeviceBase>(){{
        put(SdkType.Fld, SignalDevice.getInstance());
        put(SdkType.Uav, UavSdkController.getInstance());
    }};


    @Override
    public int connect()
    {
        synchronized (handlers) {
            for (SdkType type : handlers.keySet())
            {
                DeviceBase dev = handlers.get(type);
                if (dev != null)
                    dev.connect();
            }
        }
        Log.d("lxSdkUtil", "Connect: -----" + sdkType);
        // Returns 0 even if a handler's connect fails, because their results are not collected.
        return 0;
    }

    @Override
    public int disconnect()
    {
        synchronized (handlers) {
            for (SdkType type : handlers.keySet())
            {
                DeviceBase dev = handlers.get(type);
                if (dev != null)
                    dev.disconnect();
            }
            // Returns -1 on every call, after all handlers have been told to disconnect.
            return -1;
        }
    }

    @Override
    public boolean isConnected()
    {
        synchronized (handlers) {
            DeviceBase dev = handlers.get(sdkType);
            return (dev != null) ? dev.isConnected() : false;
        }
    }

    @Override
    public int startPlay()
    {
        synchronized (handlers) {
            DeviceBase dev = handlers.get(sdkType);
            Log.d("lxSdkUtil", "StPlay: " + sdkType + " "  + (dev != null));
            return (dev != null) ? dev.startPlay() : -1;
        }
    }

    @Override
    public int stopPlay()
    {
        synchronized (handlers) {
            DeviceBase dev = handlers.get(sdkType);
            return (dev != null) ? dev.stopPlay() : -1;
        }
    }

    @Override
    public int switchCamera(boolean rear) {
        synchronized (handlers) {
            DeviceBase dev = handlers.get(sdkType);
            return (dev != null) ? dev.switchCamera(rear) : -1;
        }
    }

    @Override
    public int forwardData(byte[] data) {
        synchronized (handlers) {
            DeviceBase dev = handlers.get(sdkType);
            return (dev != null) ? dev.forwardData(data) : -1;
        }
    }

    @Override
    public int setRecord(boolean record) {
        synchronized (handlers) {
            DeviceBase dev = handlers.get(sdkType);
            return (dev != null) ? dev.setRecord(record) : -1;
        }
    }

    @Override
    public int capture(int mode) {
        synchronized (handlers) {
            DeviceBase dev = handlers.get(sdkType);
            return (dev != null) ? dev.capture(mode) : -1;
        }
    }

    @Override
    public int getAppCtrlState() {
        synchronized (handlers) {
            DeviceBase dev = handlers.get(sdkType);
            return (dev != null) ? dev.getAppCtrlState() : 0;
        }
    }

    @Override
    public boolean setPalmTracking(boolean on)
    {
        // isConnected and isUavType run while this lock is held. isConnected takes the same lock
        // again, which Java's reentrant monitors allow.
        synchronized (handlers)
        {
            // Stopping goes to every handler regardless of the current type. Starting is only
            // allowed on a connected Uav device.
            if (!on)
            {
                for (SdkType type : handlers.keySet())
                {
                    DeviceBase dev = handlers.get(type);
                    dev.setPalmTracking(false);
                }
                return true;
            }
            else if (!instance.isConnected() || !instance.isUavType())
                return false;

            // Reached only when the type is Uav, so this resolves to the controller.
            DeviceBase dev = handlers.get(sdkType);
            return (dev != null) ? dev.setPalmTracking(on) : false;
        }
    }

    @Override
    public boolean startPersonTrack(float x, float y) {
        synchronized (handlers) {
            // Person tracking is only forwarded for a connected Uav device; otherwise the result is
            // false.
            if (instance.isConnected() && instance.isUavType()) {
                DeviceBase dev = handlers.get(sdkType);
                return (dev != null) ? dev.startPersonTrack(x, y) : false;
            }
        }
        return false;
    }

    @Override
    public void stopPersonTrack()
    {
        synchronized (handlers) {
            DeviceBase dev = handlers.get(sdkType);
            if (dev != null) dev.stopPersonTrack();
        }
    }

    @Override
    public boolean isSupported()
    {
        synchronized (handlers) {
            DeviceBase dev = handlers.get(sdkType);
            return (dev != null) ? dev.isSupported() : false;
        }
    }

    @Override
    public int startFirmwareUpdate(String filePath) {
        synchronized (handlers) {
            DeviceBase dev = handlers.get(sdkType);
            return (dev != null) ? dev.startFirmwareUpdate(filePath) : -1;
        }
    }

    @Override
    public void stopFirmwareUpdate() {
        synchronized (handlers) {
            DeviceBase dev = handlers.get(sdkType);
            if (dev != null) dev.stopFirmwareUpdate();
        }
    }

    @Override
    public boolean isRollCamera()
    {
        synchronized (handlers) {
            DeviceBase dev = handlers.get(sdkType);
            return (dev != null) ? dev.isRollCamera() : false;
        }
    }

    @Override
    public boolean isBusy()
    {
        synchronized (handlers)
        {
            DeviceBase dev = handlers.get(sdkType);
            return (dev != null) ? dev.isBusy() : false;
        }
    }

    @Override
    public int setWifiConfig(String ssid) {
        synchronized (handlers) {
            DeviceBase dev = handlers.get(sdkType);
            return (dev != null) ? dev.setWifiConfig(ssid) : -1;
        }
    }

    @Override
    public String getEid(int type) {
        synchronized (handlers) {
            DeviceBase dev = handlers.get(sdkType);
            return (dev != null) ? dev.getEid(type) : null;
        }
    }

    @Override
    public void setQPara(int q1, int q2, int th1, int th2)
    {
        Log.d("lxSdkUtil", "onClick: " + q1 + " " + q2 + " " + th1 + " " + th2);
        synchronized (handlers) {
            DeviceBase dev = handlers.get(sdkType);
            if (dev != null) dev.setQPara(q1, q2, th1, th2);
        }
    }

    // region ########## Device Callbacks ##########

    @Override
    public void onUpdateFwCbk(lxPro cnt, int status, float progress)
    {
        // Firmware progress comes only from the lxPro side, so the Fld handler is always reported
        // as the device.
        if (fwUpdateCallback != null) fwUpdateCallback.onProgress(handlers.get(SdkType.Fld), status, progress);
    }
    /**
     * Capture, device-info, download-state, file-list and hardware-info events from lxPro are
     * accepted and produce no further action here.
     */
    @Override
    public void onCaptureCbk(lxPro cnt, int camera, String url) {}
    @Override
    public void onDevInFoCbk(lxPro cnt, lxPro.lgDevInFo info) {}
    @Override
    public void onDlStateCbk(lxPro cnt, int state, lxPro.lgDlState dlState) {}
    @Override
    public void onFileListCbk(lxPro cnt, int offset, int total, lxPro.lgFileItem[] list) {}
    @Override
    public void onHwInFoCbk(lxPro cnt, lxPro.lgHwInFo info) {}
    @Override
    public void onCntStateCbk(lxPro cnt, int state)
    {
        // Any state outside the listed cases reports as disconnected. The connecting, connected,
        // checking and check-error states all count as still connecting.
        DeviceBase.ConnState cs = DeviceBase.ConnState.Dis;
        switch (state)
        {
            case lxPro.eCntSteCntIng:
                cs = DeviceBase.ConnState.Ing;
                break;

            case lxPro.eCntSteCntEd:
                cs = DeviceBase.ConnState.Ing;
                break;

            case lxPro.eCntSteCekIng:
                cs = DeviceBase.ConnState.Ing;
                break;

            case lxPro.eCntSteCekErr:
                cs = DeviceBase.ConnState.Ing;
                break;

            case lxPro.eCntSteCekEd:
                cs = DeviceBase.ConnState.Ed;
                // The type changes before listeners hear the Ed state, so they can already read
                // the new type when onStateChanged arrives.
                setSdkType(SdkType.Fld);
                break;
        }

        if (stateCallback != null) stateCallback.onStateChanged(handlers.get(SdkType.Fld), cs);
    }
    @Override
    public void onStreamCbk(lxPro cnt, lxPro.lgFrameInFo info)
    {
        DeviceBase dev = handlers.get(SdkType.Fld);
        // Stamps the Fld handler with wall-clock time on each frame. The frame is still delivered
        // if no handler is found.
        if (dev != null) dev.timestamp = System.currentTimeMillis();
        if (frameCallback != null) frameCallback.onFrame(dev, info);
    }
    @Override
    public void onCfgCbk(lxPro cnt, int cmd, String json)
    {
        if (cfgCallback != null) cfgCallback.onConfig(handlers.get(SdkType.Fld), cmd, json);
    }
    @Override
    public void onSrlDataCbk(lxPro cnt, byte[] buffer)
    {
        // buffer must not be null, because its length is read for this log even when no listener
        // is set.
        Log.d("lxSdkUtil", "接收: " + (dataCallback != null) + "  " + CommonUtils.dumpBytes(null, true, buffer, buffer.length));
        if (dataCallback != null) dataCallback.onData(handlers.get(SdkType.Fld), buffer);
    }

    @Override
    public void onConnectionChanged(UavSdkController cnt, boolean connected)
    {
        // A disconnect leaves the type at Uav, since setSdkType ignores Null and nothing else
        // clears it.
        if (connected) setSdkType(SdkType.Uav);
        if (stateCallback != null) stateCallback.onStateChanged(cnt, connected ? DeviceBase.ConnState.Ed : DeviceBase.ConnState.Dis);
    }

    @Override
    public void onJpeg(UavSdkController controller, byte[] data)
    {
        if (frameCallback != null)
        {
            // The JPEG bytes go into a new frame object with FrameType set to 1. Its other fields
            // stay as the constructor sets them, so frame listeners can share one path with lxPro
            // frames.
            lxPro.lgFrameInFo info = new lxPro.lgFrameInFo();
            info.FrameType = 1;
            info.FrameBuf = data;
            frameCallback.onFrame(controller, info);
        }
    }

    @Override
    public void onCtlMsg(UavSdkController controller, byte[] message)
    {
        if (dataCallback != null) dataCallback.onRawData(controller, message);
    }

    @Override
    public void onTrack(UavSdkController controller, int frameId, UavSdkController.TrackBox trackBox)
    {
        // frameId arrives as the counter argument of onFrameMeta. No handler is passed along with
        // it.
        if (frameCallback != null) frameCallback.onFrameMeta(frameId, trackBox);
    }

    // endregion
}
