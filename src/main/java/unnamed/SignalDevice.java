/*
 * Adapts DeviceBase to the lxSigPro protocol object fetched once in the constructor. init() seeds
 * that object and setCallbacks() installs handlers on it. Connection, playback, recording,
 * capture, firmware update and data forwarding pass their arguments through and return its results
 * unchanged. State lives in that object rather than in this class, so every holder of
 * getInstance() acts on the same state. setWifiConfig() is the only method that builds a request
 * itself, as a JSON string.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.briviLio.lxPro;
import com.briviLio.lxSigPro;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that maps DeviceBase calls onto the lxSigPro singleton. Preview, Q parameters, person
 * and palm tracking are no-ops or fixed results.
 */
public class SignalDevice extends DeviceBase {

    //////////////////////////////////////////////////////////////////////////////////////////////
    // #property
    //////////////////////////////////////////////////////////////////////////////////////////////

    private lxSigPro sigPro;


    //////////////////////////////////////////////////////////////////////////////////////////////
    // #singleton
    //////////////////////////////////////////////////////////////////////////////////////////////

    private static final SignalDevice instance = new SignalDevice();

    /**
     * The instance is created eagerly when the class loads, so the constructor runs once and every
     * call returns that same object.
     */
    public static SignalDevice getInstance() {
        return instance;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // #constructor
    //////////////////////////////////////////////////////////////////////////////////////////////

    private SignalDevice() {
        sigPro = lxSigPro.getInstance();
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    // #override
    // #DeviceBase
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public int init(Context ctx) {
        // 初始化MID
        sigPro.SetMid(1);

        int[] devs = new int[1];
        devs[0] = 0;
        sigPro.UidsInit(devs);

        sigPro.AStRecType = 0;
        Log.d("lxFldSdk", "InitSdk: xxxxx");
        // Returns 0 whatever happened above; no outcome of the three calls is checked.
        return 0;
    }

    /**
     * Not part of DeviceBase, so callers need this type. It writes straight into the shared
     * object's public fields, replacing any handlers set earlier.
     */
    public void setCallbacks(lxPro.Callback Interface, lxPro.UpdateFwCbk mUpdateFwCbk){
        sigPro.Interface = Interface;
        sigPro.mUpdateFwCbk = mUpdateFwCbk;
    }


    @Override
    public boolean isSupported() { return true; }

    @Override
    public void reset() { }

    @Override
    public void cleanup() { }

    @Override
    public int connect() {
        return sigPro.Connect(0);
    }

    @Override
    public int disconnect() {
        return sigPro.DisConnect();
    }

    @Override
    public boolean isConnected() {
        // Only the lxPro.eCntSteCekEd state counts as connected; every other value from CntState()
        // yields false.
        return sigPro.CntState()==lxPro.eCntSteCekEd;
    }


    @Override
    public int getAppCtrlState() {
        return sigPro.AppCtrlSt();
    }

    @Override
    public int startPlay() {
        return  sigPro.StPlay(0);
    }

    @Override
    public int stopPlay() {
        return sigPro.StStop();
    }

    @Override
    public void stopPersonTrack() {

    }

    @Override
    public boolean startPersonTrack(float x, float y) {
        return false;
    }

    @Override
    public int startFirmwareUpdate(String filePath) {
        return  sigPro.StartUpdateFw(filePath);
    }

    @Override
    public void stopFirmwareUpdate() {
        sigPro.StopUpdateFw();
    }

    @Override
    public int setWifiConfig(String cfg) {
        // TextUtils.isEmpty() is true for both null and "", so either one returns -1 before
        // hardware support is checked. -2 means the hardware info reports no Wi-Fi configuration
        // support.
        if (TextUtils.isEmpty(cfg)) {
            return -1;
        }
        //WIFI模块不支持
        if(!sigPro.mHwInFo.bSupWiFiCfig()){
            return -2;
        }

        // The request carries two entries: the Wi-Fi command id under the command key, and cfg as
        // the access point SSID. A JSONException is only printed, and whatever was built is still
        // sent.
        JSONObject JsonRoot = new JSONObject();

        try {
            JsonRoot.put(lxPro.lxCmd.keyCmd(), lxPro.lgWiFi.getKId());
            JsonRoot.put(lxPro.lgWiFi.keyApSsid(), cfg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sigPro.SetCfg(JsonRoot.toString());
    }

    @Override
    public String getEid(int type) {
        // A static lookup on lxPro rather than a call on the sigPro instance.
        return lxPro.GetEidInFo(type);
    }

    @Override
    public int forwardData(byte[] data) { return sigPro.DataForward(data, 0); }

    @Override
    public int switchCamera(boolean rear) {
        // Camera switching is not offered here, so the result is always -1.
        return -1;
    }

    @Override
    protected Point getFrameSize(int newWidth, int newHeight, int rotation) {
        // Always null, so callers of this back end must handle a missing frame size.
        return null;
    }

    @Override
    public void setQPara(int q1, int q2, int th1, int th2) {

    }

    @Override
    public void restoreState(Bundle bundle) {

    }

    @Override
    public boolean isFlow() { return false; }

    @Override
    public boolean isRollCamera() {return false;}

    @Override
    public boolean isBusy(){
        return  false;
    }

    @Override
    public void prepare() { }


    @Override
    public void startPreview() {

    }

    @Override
    public void stopPreview() {

    }

    @Override
    public int setRecord(boolean opt) {
        return sigPro.SdRecord(opt);
    }

    @Override
    public int capture(int reqTp) {
        return sigPro.SdCapture(reqTp);
    }


    @Override
    public boolean setPalmTracking(boolean on) {
        return false;
    }
}
