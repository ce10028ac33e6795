package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for device back ends. Only onReset(), isPaused() and getStorageState() have defaults:
 * no-op, false and 0.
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
     * Returns a status code. SignalDevice always returns 0.
     */
    public abstract int init(Context ctx);
    public abstract void reset();
    public abstract void cleanup();

    public void onReset(){ }
    public abstract void onResume();

    /**
     * May return null, as SignalDevice does.
     */
    protected abstract Point getFrameSize(int newWidth, int newHeight, int rotation);
    public abstract void setLayout(int width, int height, int rotation, int drawOWayBlack);

    public abstract int connect();
    public abstract int disconnect();
    public abstract boolean isConnected();
    public abstract int getAppCtrlState();

    public abstract int startPlay();
    public abstract int stopPlay();
    public abstract void restoreState(Bundle bundle);

    public abstract boolean isBusy();

    /**
     * Returns the back end's status for the forwarded bytes.
     */
    public abstract int forwardData(byte[] data);       // 转发数据

    public abstract int setRecord(boolean opt);

    public abstract void startPreview();

    public abstract void stopPreview();

    public abstract boolean setFocusPoint(float x, float y);

    public boolean isPaused() { return false; }
    public abstract boolean isUpdating();
    public abstract int setWifiConfig(String cfg);

    public abstract int startFirmwareUpdate(String filePath);
    public abstract void stopFirmwareUpdate();

    public abstract String getEid(int type);
    public abstract void prepare();
    /**
     * Returns a status code. SignalDevice always returns -1.
     */
    public abstract int configure(boolean doIt);
    public abstract int capture(int reqTp);
    public abstract boolean isRecording();

    public abstract boolean setMute(boolean boolValue);

    public int getStorageState(boolean restoreRequest) { return 0; }
}
