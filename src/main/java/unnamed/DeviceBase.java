/*
 * Declares the operations a device back end offers (lifecycle, connection, playback, preview,
 * recording and capture, firmware update, Wi-Fi configuration and tracking) so that callers can
 * drive any back end through this one type. SignalDevice fills in every abstract method, either by
 * delegating to its protocol object or by returning fixed results. The two public fields,
 * timestamp and mode, start at zero, and no method here reads or writes them.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for device back ends. Only requestVersion(), hasFunctionBits() and getFunctionBits() have
 * defaults: no-op, false and 0.
 */
public abstract class DeviceBase {
    //////////////////////////////////////////////////////////////////////////////////////////////
    // #property
    //////////////////////////////////////////////////////////////////////////////////////////////

    public long timestamp = 0;
    public int mode = 0;
    private final List<Object> items = new ArrayList<>();

    //////////////////////////////////////////////////////////////////////////////////////////////
    // #enum
    //////////////////////////////////////////////////////////////////////////////////////////////

    public enum ConnState {
        /**
         * SignalDevice reports its connection through isConnected() and an lxPro constant rather
         * than through these values.
         */
        Nil,
        Dis,
        Ing,
        Ed
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // #interface
    //////////////////////////////////////////////////////////////////////////////////////////////

    public abstract boolean isSupported();

    /**
     * Returns an int status; SignalDevice returns 0 unconditionally after configuring its protocol
     * object.
     */
    public abstract int init(Context ctx);
    public abstract void reset();
    public abstract void cleanup();

    public void requestVersion(){ }
    public abstract void stopPersonTrack();

    /**
     * This is the only protected member, so outside subclasses only code in this package can reach
     * it; SignalDevice returns null.
     */
    protected abstract Point getFrameSize(int newWidth, int newHeight, int rotation);
    public abstract void setQPara(int q1, int q2, int th1, int th2);

    public abstract int connect();
    public abstract int disconnect();
    public abstract boolean isConnected();
    public abstract int getAppCtrlState();

    public abstract int startPlay();
    public abstract int stopPlay();
    public abstract void restoreState(Bundle bundle);

    public abstract boolean isFlow();

    public abstract int forwardData(byte[] data);       // 转发数据

    public abstract int setRecord(boolean opt);

    public abstract void startPreview();

    public abstract void stopPreview();

    public abstract boolean startPersonTrack(float x, float y);

    /**
     * Paired with getFunctionBits(): with these defaults a back end reports no function bits, and
     * SignalDevice keeps both defaults.
     */
    public boolean hasFunctionBits() { return false; }
    public abstract boolean isBusy();
    public abstract int setWifiConfig(String cfg);

    public abstract int startFirmwareUpdate(String filePath);
    public abstract void stopFirmwareUpdate();

    public abstract String getEid(int type);
    public abstract void prepare();
    public abstract int switchCamera(boolean rear);
    public abstract int capture(int reqTp);
    public abstract boolean isRollCamera();

    public abstract boolean setPalmTracking(boolean on);

    public int getFunctionBits(boolean isMain) { return 0; }
}
