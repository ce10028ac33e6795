/*
 * Keeps the screen on, applies the app language, tracks two runtime permissions, and computes
 * screen sizes that subclasses read for layout. onCreate builds a disabled orientation listener,
 * checks both permissions without prompting, then runs updateScreenMetrics, and
 * onConfigurationChanged runs the same language and metrics steps again. updateScreenMetrics
 * enables the listener only in landscape, and the listener logs sizes when the display turns to 90
 * or 270 degrees. Permission flags are set by the check methods and by onRequestPermissionsResult,
 * which uses request code 1 for storage and 2 for location.
 */
package com.renberio.camtechfpv;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.CommonUtils;
import unnamed.LocaleUtils;
import unnamed.LogUtils;

//
//  顶级Activity：界面方向、是否显示导航栏等
//
public class ActBasic extends Activity {
    /**
     * Shared static formatters; the fixed English locale keeps their digits and symbols the same
     * whatever the device locale is.
     */
    public static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmssSSS", Locale.ENGLISH);
    public static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    /**
     * Pixel sizes filled by updateScreenMetrics, which onCreate calls, so they read 0 before that.
     */
    public float screenWidth = 0.0f;
    public float screenHeight = 0.0f;
    public float dimenUnit = 0.0f;

    /**
     * Last display rotation seen, as a Surface.ROTATION_* value, so the listener reacts only when
     * it changes; 0 is ROTATION_0.
     */
    private int lastRotation = 0;
    private OrientationEventListener orientationListener = null;

    /**
     * Cached results of the latest check or grant; they stay false until a check or a grant sets
     * them.
     */
    private boolean hasLocationPermission = false;
    private boolean hasStoragePermission = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any granted entry counts for the whole request, and each request asks for one
        // permission. If the arrays are empty, the flags keep their old values. A denial never
        // clears a flag.
        boolean bGranted = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                bGranted = true;
                break;
            }
        }
        if (bGranted) {
            switch (requestCode) {
                case 1:
                    hasStoragePermission = true;
                    break;
                case 2:
                    hasLocationPermission = true;
                    break;
            }
        }
    }

    /**
     * Returns true only if already granted. Otherwise it can show the system dialog, but still
     * returns false at once, because the answer arrives later in onRequestPermissionsResult.
     */
    private boolean checkPermission(String permission, int requestCode, boolean bRequest) {
        int grantStatus = ContextCompat.checkSelfPermission(this, permission);
        boolean bCheck = true;
        if (grantStatus != PackageManager.PERMISSION_GRANTED) {
            if (bRequest) {
                ActivityCompat.requestPermissions(this, new String[] { permission }, requestCode);
            }
            bCheck = false;
        }
        return bCheck;
    }

    public boolean requestLocationPermission(boolean bRequest) {
        // Request code 2 must match the location case in onRequestPermissionsResult.
        hasLocationPermission = checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, 2, bRequest);
        return hasLocationPermission;
    }

    public boolean requestStoragePermission(boolean bRequest) {
        hasStoragePermission = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, bRequest);
        return hasStoragePermission;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleUtils.applyLanguage(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The sensor fires on small angle changes, but the code compares the display rotation.
        // Work happens only after the screen has actually turned, and 270 is reported as the side
        // with the bar.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                int rot = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                if (lastRotation != rot) {
                    lastRotation = rot;
                    if (rot==Surface.ROTATION_90 || rot==Surface.ROTATION_270) {
                        logLandscapeWithBar(rot==Surface.ROTATION_270);
                    }
                }
            }
        };
        // Starts off; updateScreenMetrics below is what turns it on in landscape.
        orientationListener.disable();

        // Passing false only reads the current status with no dialog, so the flags start correct
        // without prompting.
        requestStoragePermission(false);
        requestLocationPermission(false);

        // 更新屏幕信息
        updateScreenMetrics();
        LogUtils.logDebug("ActBasic", "onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("ActBasic", "onResume: "
                + Locale.SIMPLIFIED_CHINESE.getLanguage() + " "
                + Locale.CHINESE.getDisplayName() + " "
                + Locale.TRADITIONAL_CHINESE.getCountry());
    }

    @Override
    protected void onPause() {
        Log.d("ActBasic", "onPause: ");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d("ActBasic", "onDestroy: ");
        // Stops sensor callbacks, which would otherwise keep reaching this activity after it is
        // gone.
        orientationListener.disable();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Language is reapplied before the metrics and before super, matching the order in
        // onCreate.
        LocaleUtils.applyLanguage(this);
        updateScreenMetrics();
        super.onConfigurationChanged(newConfig);
    }

    boolean hasNotch = false;
    float   statusBarHeight = 0.0f;

    private void updateScreenMetrics() {
        hasNotch = CommonUtils.hasNotch(this);
        statusBarHeight = CommonUtils.getStatusBarHeight(this);
        int orient = getResources().getConfiguration().orientation;
        boolean bPortrait = orient == Configuration.ORIENTATION_PORTRAIT;
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Two percent of the shorter side, e.g. 1080 x 2200 gives 21.6.
        dimenUnit = Math.min(dm.widthPixels, dm.heightPixels) * 0.02f;
        if (bPortrait) {
            screenWidth  = dm.widthPixels;
            // When the screen has a notch, the status bar height is added to the
            // long side. For example, heightPixels 2200 plus 80 gives 2280.
            screenHeight = dm.heightPixels + (hasNotch ? statusBarHeight : 0);
            logPortraitSize(screenWidth, screenHeight);
        } else {
            // In landscape the width is the long side, so the notch allowance is added here: 2200
            // + 80 gives 2280.
            screenWidth  = dm.widthPixels + (hasNotch ? statusBarHeight : 0);
            screenHeight = dm.heightPixels;
            logLandscapeSize(screenWidth, screenHeight);
        }

        // The listener is needed only in landscape. If canDetectOrientation is false, it is left
        // as it was.
        if (bPortrait) {
            orientationListener.disable();
        } else {
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }
        }
    }

    private void logPortraitSize(float screenWidth, float screenHeight) {
        LogUtils.logDebug("ActBasic", "竖屏 WxH:%.0fx%.0f", screenWidth, screenHeight);
    }

    private void logLandscapeSize(float screenWidth, float screenHeight) {
        LogUtils.logDebug("ActBasic", "横屏 WxH:%.0fx%.0f", screenWidth, screenHeight);
    }

    /**
     * Protected, so a subclass may override it to act on a landscape side change; this version
     * only logs.
     */
    protected void logLandscapeWithBar(boolean bWithBar) {
        // Bar height is reported only for ROTATION_270 and only when hasNotch is true. Otherwise
        // it is 0.
        float fBarHeight = ((hasNotch && bWithBar) ? statusBarHeight : 0);
        LogUtils.logInfo("ActBasic", "横屏[%d] WxH:%.0fx%.0f  barH:%.0f",
                bWithBar ? 1 : 0, screenWidth, screenHeight, fBarHeight);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
