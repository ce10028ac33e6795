/*
 * Turns WiFi broadcasts into an ImageView's image level: an RSSI change sets the level from
 * getWifiLevel, and a disconnect or WiFi being switched off sets it to 0. onReceive reads the
 * static appContext and the signalIcon field, so both must be set before any broadcast arrives.
 */
package com.renberio.camtechfpv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

public class WifiStateReceiver extends BroadcastReceiver {

    static Context appContext;
    ImageView signalIcon;

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println(intent.getAction());
        if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
            // 信号强度变化
            int level = getWifiLevel(appContext);
            signalIcon.setImageLevel(level);
        } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            // 网络变化
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {//wifi 断开
                signalIcon.setImageLevel(0);
            }
        } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            // wifi 开关
            boolean wifiOff = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED) == WifiManager.WIFI_STATE_DISABLED;
            if (wifiOff) {//wifi 关闭
                signalIcon.setImageLevel(0);
            }
        }
    }

    /**
     * 计算wifi信号强度 0~4
     */
    public int getWifiLevel(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // A zero IP address counts as not connected and leaves the level at 0. Otherwise
        // calculateSignalLevel maps the RSSI into 5 buckets, 0 to 4.
        int level = 0;
        if (wifiInfo.getIpAddress() != 0) {//wifi ip地址
            level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
        }
        return level;
    }

}
