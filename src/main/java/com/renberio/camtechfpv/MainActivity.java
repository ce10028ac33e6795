/*
 * Main launch screen. It lays out an icon, settings and start buttons and a Wi-Fi button, all
 * sized from the screen's short side, then connects the shared SdkManager and asks for location
 * and storage permissions. While the screen is resumed, SdkManager gets this activity as
 * stateCallback, and pause clears it. Start and stop begin and end the preview, and destroy
 * disconnects. A StatusThread refreshes the Wi-Fi name label about once a second unless paused,
 * and a 55 ms Timer clears the calibrating flag. When needsCopy is set, a background thread waits
 * for storage permission, then replaces a bundled asset in the app's external files directory.
 */
package com.renberio.camtechfpv;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sdk.UAVSDK;
import com.lcfld.nehemehawk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.CommonUtils;
import unnamed.DeviceBase;
import unnamed.LocaleUtils;
import unnamed.MediaFileUtils;
import unnamed.PreferenceUtils;
import unnamed.SdkManager;
import unnamed.UavState;

/**
 * 程序主界面
 */
public class MainActivity extends Activity implements View.OnClickListener, SdkManager.StateCallback {
    /**
     * Set in onCreate from MyApplication, width from the long side and height from the short side,
     * so both assume landscape.
     */
    public static int screenWidth, screenHeight;

    /**
     * Static flag read once in onCreate; when true the asset copy thread is started.
     */
    public static boolean needsCopy;
    /**
     * Loop flag of the copy thread; onDestroy clears it and interrupts that thread.
     */
    private boolean running = true;
    private Thread copyThread = null;

    /**
     * Static, so every MainActivity instance, including one rebuilt by recreate(), shares the same
     * manager.
     */
    private static SdkManager sdkManager = SdkManager.getInstance();

    // 需要申请的权限
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private FrameLayout mainView;
    private ImageView flyIcon;
    private TextView settingsButton, calibrateButton, startButton;

    private float buttonSpacing = 0;
    private float margin = 0;

    private FrameLayout wifiView = null;
    private TextView wifiButton = null;

    private float padding = 0;
    private float cornerRadius = 0;

    private boolean calibrating = false;
    private long lastBackPressMs = 0;
    private StatusThread statusThread = null;
    Timer refreshTimer = null;
    private long lastTouchMs = 0;
    private long lastActiveMs = 0;
    private UavState uavState = new UavState();

    private boolean hasPermission(String permission) {
        return (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns true only when already granted. If the permission is missing and requestPermission
     * is true, the system dialog is shown only when shouldShowRequestPermissionRationale is true,
     * i.e. after an earlier denial. Otherwise only a log line is written. Code 1 is storage and 2
     * is location, matching onRequestPermissionsResult.
     */
    private boolean requestPermission(String permission, int code, boolean requestPermission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // 没有权限时, 只有需要向用户说明的情况下才直接申请
            if (requestPermission) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    Log.e("MainActivity", "RequestPower: 没有权限，向用户请求权限");
                    ActivityCompat.requestPermissions(this, new String[]{permission}, code);
                } else {
                    Log.e("MainActivity", "RequestPower: 没有权限，请到设置中打开");
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Gathers only ungranted entries and asks for them in one dialog. Returns true only when all
     * are already granted. It returns false for a null or empty array and whenever something was
     * missing, even if a request was sent.
     */
    private boolean requestPermissions(String[] permission, int code, boolean requestPermission) {
        if (permission == null || permission.length == 0) {
            return false;
        }
        List<String> requestList = new ArrayList<>();
        for (String p : permission) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                requestList.add(p);
            }
        }
        if (requestList.size() == 0) {
            return true;
        }
        if (requestPermission) {
            ActivityCompat.requestPermissions(this, requestList.toArray(new String[]{}), code);
        }
        return false;
    }

    /**
     * 权限申请返回
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        {
            // Any single granted entry counts as success for the whole request, and an empty
            // result array counts as failure. Codes 1 and 2 set the storage or location flag,
            // while code 3 from onCreate's combined request sets neither.
            boolean granted = false;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                    break;
                }
            }
            if (granted) {
                if (requestCode == 1) {
                    storageGranted = true;
                } else if (requestCode == 2) {
                    locationGranted = true;
                }
            } else {
                Log.w("MainActivity", "onRequestPermissionsResult: 用户不同意，向用户展示该权限作用 " + requestCode);
            }
        }
    }

    private boolean locationGranted = false;
    private boolean storageGranted = false;

    /**
     * onResume calls this with false, so it refreshes the flag without prompting.
     */
    public boolean requestLocationPermission(boolean requestPermission) {
        locationGranted = requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 2, requestPermission);
        return locationGranted;
    }

    public boolean requestStoragePermission(boolean requestPermission) {
        storageGranted = requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, requestPermission);
        return storageGranted;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-applies the stored language before the base class handles the change, so resources
        // resolve in it.
        LocaleUtils.applyLanguage(this);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 创建应用
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Applied before setContentView so inflated text uses the chosen language.
        LocaleUtils.applyLanguage(this);
        setContentView(R.layout.activity_main);
        mainView = findViewById(R.id.ActMainView);
        screenWidth = MyApplication.longSide;
        screenHeight = MyApplication.shortSide;
        // Remembered so onActivityResult can rebuild the screen if settings changed the language.
        initialLanguage = LocaleUtils.getLanguage(this);

        wifiView = findViewById(R.id.ActMainWiFiView);
        wifiButton = findViewById(R.id.ActMainWiFiBtn);
        flyIcon = findViewById(R.id.mainFlyIcon);
        settingsButton = findViewById(R.id.mainSet);
        calibrateButton = findViewById(R.id.act_main_calibrate);
        startButton = findViewById(R.id.act_main_start);

        setupWifiButton();
        layoutViews();

        calibrateButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);

        // Order matters: init, restore saved state and register the callback, then connect. The
        // connect code is only logged.
        sdkManager.init(this);
        sdkManager.restoreState(savedInstanceState);
        sdkManager.stateCallback = this;

        int code = sdkManager.connect();

        if (needsCopy) {
            // Polls every 20 ms for storage write permission. The wait ends on permission,
            // interruption, or running turning false, and the copy step follows the loop whichever
            // way it ends.
            copyThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    running = true;
                    // 等待存储权限后再拷贝文件
                    while (running) {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            break;
                        }
                        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            break;
                        }
                    }
                    String[] files = new String[]{
                            "JL_ACSFC_pk.bfu"
                    };
                    String[] localFiles = new String[files.length];
                    // getExternalFilesDir returns null when external storage is unavailable, and
                    // then nothing is copied.
                    File file = MainActivity.this.getExternalFilesDir(null);
                    if (file == null) {
                        return;
                    }
                    for (int i = 0; i < files.length; i++) {
                        String fileName = files[i];
                        localFiles[i] = file.getAbsolutePath() + "/" + fileName;
                        // Any earlier copy is deleted before the asset is copied fresh; the log
                        // shows 1 when a file was deleted and 0 otherwise.
                        int deleted = MediaFileUtils.deleteLocalFile(localFiles[i]) ? 1 : 0;
                        Log.d("MainActivity", String.format(Locale.ENGLISH, "删除:%d  拷贝: %s", deleted, localFiles[i]));
                        MediaFileUtils.copyAssetFile(MainActivity.this, fileName, localFiles[i]);
                    }
                }
            });
            copyThread.start();
        }
        startStatusThread();
        Log.d("MainActivity", "onCreate  cnnect:" + code + "  " + getExternalFilesDir(Environment.DIRECTORY_PICTURES));


        // Code 3 asks for every missing permission from REQUIRED_PERMISSIONS in one dialog at
        // startup.
        requestPermissions(REQUIRED_PERMISSIONS, 3, true);

    }

    private void setupWifiButton() {
        wifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
        });
        // Starts blank; StatusThread fills in the current network name.
        wifiButton.setText("");
    }

    private void layoutWifiView(boolean animated) {
        // Places the Wi-Fi box at the left padding, 200/1080 of the short side down, buttonSpacing
        // wide and margin tall. The button is inset by 5% of margin on every side. Must run after
        // layoutViews has set margin, buttonSpacing and padding.
        float H = Math.min(MyApplication.longSide, MyApplication.shortSide);
        float textMargin = margin * 0.05f;
        float w = buttonSpacing, h = margin;
        float textSize = margin / 2.5f;

        float x = padding;
        float y = H * 200.0f / 1080.0f;
        CommonUtils.setViewLayout(x, y, w, h, wifiView);
        CommonUtils.setViewLayout(textMargin, textMargin, w - 2 * textMargin, h - 2 * textMargin, wifiButton);
        wifiButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Every size is a fraction of the short side H. With H = 1080 the margin is 108, buttonSpacing
     * 540 and padding 86.4. The icon is 830 px tall and about 1741 px wide, centred horizontally,
     * and the buttons are 518 × 140 px, 870 px from the top.
     */
    private void layoutViews() {
        {
            float W = Math.max(MyApplication.longSide, MyApplication.shortSide);
            float H = Math.min(MyApplication.longSide, MyApplication.shortSide);
            cornerRadius = Math.min(W, H) * 0.12f;
            margin = 0.1f * H;
            buttonSpacing = margin * 5.0f;
            float w, h, x, y;
            // 顶部飞机图标
            {
                y = 0.0f;
                h = H * 0.7685185f;
                w = h * 2.0972223f;
                padding = 0.08f * H;

                float iconX = (W - w) / 2;
                CommonUtils.setViewLayout(iconX, y, w, h, flyIcon);
            }

            calibrateButton.setVisibility(View.GONE);

            {
                float centerX = W / 2.0f;
                h = H * 140.0f / 1080.0f;
                w = 3.7f * h;

                // Settings sits left of centre and start right of it, each one padding from the
                // centre line. With W = 1920, settings starts at 960 − 604.4 = 355.6 and start at
                // 355.6 + 690.8 = 1046.4.
                x = centerX - (padding + w);
                y = H - h * 1.5f;

                CommonUtils.setViewLayout(x, y, w, h, settingsButton);
                CommonUtils.setViewLayout(x + (padding + w + padding), y, w, h, startButton);

                settingsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.35f);
                calibrateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.35f);
                startButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.35f);

                // Left text inset keeps the ratio 64/441 of the button width, so a 518 px button
                // gets 75 px.
                int xx = (int) (w * 64.0f / 441.0f);
                settingsButton.setPadding(xx, 0, 0, 0);
                startButton.setPadding(xx, 0, 0, 0);
            }
        }
        layoutWifiView(false);
    }

    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.act_main_calibrate:
                // Sets calibrating, which the refresh timer clears after 1100 ms. When connected,
                // three trim preferences are also stored as 32.0.
                calibrating = true;
                if (sdkManager.isConnected()) {
                    PreferenceUtils.putPreference(this, "UserDataELEVTun", 32.0f);
                    PreferenceUtils.putPreference(this, "UserDataAILETun", 32.0f);
                    PreferenceUtils.putPreference(this, "UserDataRUDDTun", 32.0f);
                }
                break;
            case R.id.act_main_start:
                CommonUtils.startActivityOf(this, NewControlActivity.class, null);
                break;
            case R.id.mainSet:
                // Request code 300 lets onActivityResult detect a language change made in
                // settings.
                CommonUtils.startActivityOfForResult(this, SetActivity.class, null, 300);
                break;
        }
    }

    protected void onResume() {
        super.onResume();
        // Re-registers this as state listener, clears the frame listener, unpauses the status
        // thread, restarts the timer, and re-checks permissions without prompting.
        sdkManager.stopPersonTrack();

        sdkManager.stateCallback = this;
        sdkManager.frameCallback = null;
        // statusThread is created in onCreate, so it exists by the time onResume runs.
        statusThread.paused = false;
        startRefreshTimer();
        requestStoragePermission(false);
        requestLocationPermission(false);
        Log.d("MainActivity", "onResume: ");
    }

    @Override
    protected void onStart() {
        // Applied before super.onStart so the language is in effect each time the screen becomes
        // visible again.
        LocaleUtils.applyLanguage(this);
        super.onStart();
        sdkManager.startPreview();
        Log.d("MainActivity", "onStart: ");
    }

    @Override
    protected void onStop() {
        sdkManager.stopPreview();
        Log.d("AAA ", "onStop: ");
        super.onStop();
    }

    protected void onPause() {
        // Mirrors onResume: cleans up, detaches both callbacks, pauses the status thread and
        // cancels the timer.
        sdkManager.cleanup();

        sdkManager.stateCallback = null;
        sdkManager.frameCallback = null;
        statusThread.paused = true;
        cancelRefreshTimer();
        Log.d("MainActivity", "onPause: ");
        super.onPause();
    }

    /**
     * 应用终止
     */
    protected void onDestroy() {
        Log.d("MainActivity", "onDestroy: ");
        // Ends the copy thread's wait loop, and the interrupt wakes it from sleep.
        running = false;
        if (copyThread != null) {
            copyThread.interrupt();
            copyThread = null;
        }
        // Disconnects and resets the shared manager, stops the status thread, then destroys the
        // native SDK instance before the activity goes.
        sdkManager.disconnect();
        sdkManager.reset();

        stopStatusThread();

        UAVSDK.getInstance().nativeDestroy();
        super.onDestroy();
    }

    /**
     * 返回退出
     */
    public void onBackPressed() {
        handleBackPress();
    }

    private void handleBackPress() {
        long currentTimeMillis = System.currentTimeMillis();
        Log.d("AAA ","lgExitApp: " + (currentTimeMillis - lastBackPressMs > 2000));
        // A first press, or one more than 2000 ms after the last, shows a hint toast and starts a
        // new window. A press inside the window cancels the toast and finishes. Presses at 0 and
        // 1500 ms exit; presses at 0 and 2500 ms only show the toast again.
        if ((currentTimeMillis - lastBackPressMs) > 2000) {
            lastBackPressMs = currentTimeMillis;
            CommonUtils.showToast(this, getString(R.string.ShowMsg_DClickExit));
        } else {
            CommonUtils.cancelToast();
            finish();
        }
    }

    private String initialLanguage = null;

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Compares the language stored now with the one at creation, and recreate() rebuilds the
        // screen when settings changed it.
        if (300 == requestCode) {
            if (initialLanguage != null) {
                String language = LocaleUtils.getLanguage(this);
                if (!initialLanguage.equals(language)) {
                    recreate();
                }
            }
        }
        // Request code 201 deletes the media directory and logs the outcome.
        if (requestCode == 201) {
            boolean result = MediaFileUtils.deleteLocalFile(MyApplication.mediaDir);
            Log.d("MainActivity", "删除日志文件: " + result);
        }
    }

    private void startStatusThread() {
        // Stops any existing thread first, so only one StatusThread runs at a time.
        stopStatusThread();
        if (statusThread == null) {
            statusThread = new StatusThread();
            statusThread.start();
        }
    }

    private void stopStatusThread() {
        if (statusThread != null) {
            // Clearing running and interrupting ends the loop, either at the flag check or through
            // the exception thrown from sleep.
            statusThread.running = false;
            statusThread.interrupt();
            statusThread = null;
        }
    }

    public class StatusThread extends Thread {
        public boolean running = true;
        public boolean paused = false;
        private long lastUpdateMs = 0;
        private long lastTickMs = 0;

        public void run() {
            // Wakes every 10 ms. While paused it skips all work but stays alive, so onResume can
            // simply unpause it.
            while (running) {
                try {
                    sleep(10);
                } catch (Exception e) {
                    break;
                }
                long curTimeMs = System.currentTimeMillis();

                if (paused) {
                    continue;
                }

                // 每秒刷新一次 WiFi 名称
                if (curTimeMs - lastUpdateMs > 1000) {
                    // lastUpdateMs starts at 0, so the first unpaused tick updates at once and
                    // later ones about every second.
                    lastUpdateMs = curTimeMs;
                    // Views may be touched only on the UI thread, so the label update is posted
                    // there.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            wifiButton.setText(CommonUtils.getCurrentWifiName(MainActivity.this));
                        }
                    });
                }
            }
        }
    }

    private void cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    private void startRefreshTimer() {
        // A new Timer on each resume runs every 55 ms and is cancelled in onPause. While
        // calibrating, lastTouchMs stays frozen, and calibrating clears once over 1100 ms have
        // passed since the last ordinary tick. Otherwise lastTouchMs follows the clock.
        // lastActiveMs records the time whenever the manager is connected and reports control
        // state 1.
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                long curTime = System.currentTimeMillis();
                if (calibrating) {
                    if ((curTime - lastTouchMs) > 1100) {
                        calibrating = false;
                    }
                } else {
                    lastTouchMs = curTime;
                }

                if (sdkManager.isConnected() && sdkManager.getAppCtrlState() == 1) {
                    lastActiveMs = curTime;
                    return;
                }
            }
        }, 0, 55);
    }

    @Override
    public void onStateChanged(DeviceBase nowDevice, DeviceBase.ConnState connState) {

    }

    @Override
    public void onSdkTypeChanged(SdkManager.SdkType sdkType) {

    }
}
