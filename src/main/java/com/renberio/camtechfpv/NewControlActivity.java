/*
 * Runs the live camera control screen for a connected device. It shows incoming frames in an EGL
 * view and turns the on-screen sticks, buttons, and hand or person tracking into control packets.
 * It also handles snapshots, recording and camera-detected hand gestures. onCreate builds and lays
 * out the views, then starts a background loop that sends a control packet about every 50 ms and
 * refreshes animation, follow timeout, recording time and fps. onResume attaches this activity as
 * the SDK manager's state, frame, config and data callback, and onPause detaches it again. Frames
 * arrive in onFrame, which may start detectGestures, while tracking boxes arrive in onFrameMeta
 * and update palmOffset, following and followState, which the loop reads when building packets.
 */
package com.renberio.camtechfpv;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lcfld.nehemehawk.R;
import com.ixviVan.lxDrawView;
import com.ixviVan.lxGesture;
import com.briviLio.lxEglView;
import com.briviLio.lxPro;
import com.renberio.camtechfpv.lxCtrlView.lxBasicView;
import com.renberio.camtechfpv.lxCtrlView.lxCtrlView;
import com.renberio.camtechfpv.lxCtrlView.lxMvView;
import com.renberio.camtechfpv.lxCtrlView.lxRectView;
import com.renberio.camtechfpv.myview.lx2bSlider;
import com.renberio.camtechfpv.myview.lxCtrlHelpWds;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.FlightControlData;
import unnamed.VideoEncoderCore;
import unnamed.DeviceBase;
import unnamed.SdkManager;
import unnamed.UavSdkController;
import unnamed.AccelerationSensor;
import unnamed.MediaFileLister;
import unnamed.LogUtils;
import unnamed.MediaFileUtils;
import unnamed.UiUtils;
import unnamed.PreferenceUtils;
import unnamed.LocaleUtils;
import unnamed.CommonUtils;
import unnamed.AnimUtil;
import unnamed.FileHelper;

/**
 * Implements the callback interfaces of the views, slider, encoder, SDK manager and acceleration
 * sensor, so every event source ends in this one activity. The fields declared at the end of the
 * class hold the tracking, gesture and packet state that these callbacks and the background loop
 * share.
 */
@SuppressLint({"HandlerLeak", "ClickableViewAccessibility"})
public class NewControlActivity extends Activity implements
        lxEglView.GestureCbk, lxEglView.SnapshotCbk, lxCtrlView.Callback, lxMvView.ReturnListener,
        lxRectView.RectTouchListener, lx2bSlider.OnValueChangeListener, VideoEncoderCore.ErrorListener,
        SdkManager.CfgCallback, SdkManager.StateCallback, SdkManager.DataCallback, SdkManager.FrameCallback,
        AccelerationSensor.Listener {

    private final int startValue = 100;
    // Message code posted to messageHandler; handling it sets gestureReady again so the next frame
    // may start gesture detection.
    private final int msgGestureReady = 200;
    // Volatile because the loop thread started in onCreate reads it on every pass; onDestroy sets
    // it false to end that loop.
    private volatile boolean running = false;
    // View
    private FrameLayout ctrlContainer = null;
    // ctrlView and mvView are built in code and added to ctrlContainer; mvView starts off-screen
    // and is slid in by onMv and out again by onReturn.
    private lxCtrlView ctrlView;
    private lxMvView mvView;
    private lxRectView trackRectView;
    private lxDrawView drawView = null;
    private lxGesture gestureDetector = null;
    // Shows the start image or live frames and also performs snapshots and recording; most display
    // changes here are followed by requestRender.
    private lxEglView glView;
    // Path of the mp4 being written; startRecording sets it and stopRecording resets it to null
    // after using it for the media scan.
    private String recordPath = "";
    // Nothing in this class changes it, so initViews hides the debug slider, debug texts and the
    // two debug buttons.
    private boolean debugVisible = false;
    private TextView debugTexts, debugText, testButton, timeButton;

    // Singleton SDK manager; this activity attaches its callbacks only between onResume and
    // onPause.
    private SdkManager device = SdkManager.getInstance();

    private lx2bSlider vlcSlider;
    // Reused for every control packet; sendControlFrame overwrites the axis, trim and button
    // fields it uses before building the bytes.
    private FlightControlData handCommand = new FlightControlData();
    private lxCtrlHelpWds helpWidget = null;
    private TextView fpsText = null;
    // Placeholder picture shown while no device is connected; its size is also written into
    // frameSize so snapshot sizing has a value.
    private Bitmap startBitmap = null;

    // Set from checkAndRequestPermission results and from onRequestPermissionsResult, where
    // request code 2 means location.
    private boolean locationPermissionGranted = false;
    // Request code 1 stands for this storage permission in checkAndRequestPermission calls and in
    // onRequestPermissionsResult.
    private boolean storagePermissionGranted = false;

    // Made visible in onResume when the device is busy or when onRawData receives the busy report,
    // and hidden once a connection completes in onStateChanged.
    private TextView devBusyText;

    // Last display rotation seen by the orientation listener, so it reacts only when the rotation
    // actually changes.
    private int lastRotation = 0;
    private OrientationEventListener orientationListener = null;

    // Byte-based frame; its constructor passes null pixels and type 0, and detectGestures routes
    // this subclass to the byte overload of Detect.
    public static class ByteFrame extends Frame {
        protected ByteFrame() {
            super(null, 0);
        }
    }

    // Int-pixel frame; the code here always builds it with type 1, which detectGestures turns into
    // the true flag of the pixel Detect call.
    public static class PixelFrame extends Frame {
        public PixelFrame(int[] pixels, int type) {
            super(pixels, type);
        }
    }

    // Holder for one frame handed to the gesture detector; detectGestures picks the Detect
    // overload by the runtime subclass, not by the type field.
    public static class Frame {
        private byte[] bytes = null;
        private int[] pixels = null;
        private int type = -1;

        public Frame(int[] pixels, int type) {
            this.pixels = pixels;
            this.type = type;
        }

        public byte[] getBytes() {
            return bytes;
        }

        public int[] getPixels() {
            return pixels;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * 检查并申请权限
     */
    public boolean checkAndRequestPermission(String permission, int requestCode, boolean bTips) {
        // Returns true only when the permission is already granted. A request started here answers
        // later through onRequestPermissionsResult, so the caller still sees false on this call.
        // With bTips false nothing is shown to the user, and the method only reports the current
        // state.
        boolean failed = false;
        // 检查权限
        int permissionResult = ContextCompat.checkSelfPermission(this, permission);
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {//没有授权
            if (bTips) {
                // The system dialog is requested only when a rationale is due; on a first request
                // this call also returns false, so that case takes the settings dialog path below.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    //选中“不再提示”时，shouldShowRequestPermissionRationale函数返回false
                    Log.e("NewControlActivity", "RequestPower: 没有权限，向用户请求权限");
                    ActivityCompat.requestPermissions(this, new String[]{permission},
                            requestCode);
                } else {
                    Log.e("NewControlActivity", "RequestPower: 没有权限，请到设置中打开");
                    AlertDialog.Builder builder = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.tip_openPermission));
                    // The negative button opens the app's permission settings and the positive
                    // button only closes the dialog; their labels come from the Yes and No
                    // resources respectively.
                    builder.setNegativeButton(getString(R.string.tip_YesBtn),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    CommonUtils.openPermissionSettings(NewControlActivity.this);
                                }
                            });
                    builder.setPositiveButton(getString(R.string.tip_NoBtn), null);
                    builder.create().show();
                }
            }

            // Reached whenever the permission is missing, whether or not a prompt or dialog was
            // shown.
            failed = true;
        }
        return !failed;
    }

    // Called by the orientation listener only for rotations 90 and 270, with true for 270; here it
    // only logs, and a subclass may override it.
    protected void onLandscapeChanged(boolean isLandscape) {
        LogUtils.logInfo("NewControlActivity", "横屏[%d]", isLandscape ? 1 : 0);
    }

    /**
     * 权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request counts as granted if any single entry was granted. An empty permissions
        // array leaves denied true and changes nothing, and request codes other than 1 and 2 are
        // ignored.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean denied = true;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                denied = false;
                break;
            }
        }

        if (!denied) {
            switch (requestCode) {
                case 2:
                    locationPermissionGranted = true;
                    break;
                case 1:
                    storagePermissionGranted = true;
                    break;
            }
        }

    }

    // layoutViews derives every position from the current display metrics, so it is rerun whenever
    // the configuration changes.
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        layoutViews();
    }

    @Override
    public void onBackPressed() {
        // onPause still runs afterwards and clears the record state, detaches callbacks and stops
        // playback.
        finish();
    }

    // Order matters here: the start image must exist before initViews, and the views must exist
    // before layoutViews sizes them. accelSensor and gestureDetector are created before onResume
    // and frames use them, and the loop thread starts last.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //始终保持屏幕亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LocaleUtils.applyLanguage(this);
        setContentView(R.layout.activity_control);

        // Decoded before initViews because initViews shows it in glView and copies its size into
        // frameSize.
        startBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.startimg);
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // 监测屏幕方向是否变化
                WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
                int currentRotation = manager.getDefaultDisplay().getRotation();
                // Orientation callbacks fire often; only a change of display rotation is acted on,
                // and 0 or 180 update lastRotation without calling onLandscapeChanged.
                if (lastRotation == currentRotation) return;
                lastRotation = currentRotation;
                if (lastRotation == Surface.ROTATION_90 || lastRotation == Surface.ROTATION_270) {
                    onLandscapeChanged(lastRotation == Surface.ROTATION_270);
                }
            }
        };

        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
        initViews();
        layoutViews();

        // accelSensor must exist before onResume assigns its listener and before
        // setOrientationLocked enables it.
        accelSensor = new AccelerationSensor(this);
        gestureDetector = new lxGesture(this);
        device.restoreState(savedInstanceState);
        resetCountdown();
        // Polls roughly every millisecond and runs each task on its own interval measured with
        // currentTimeMillis. For example, with lastFpsTime at 1000 and timer at 1251, the 250 ms
        // fps check passes, the label refreshes and lastFpsTime becomes 1251.
        new Thread(new Runnable() {
            public void run() {
                running = true;

                String[] info = {"断开", "连接中",
                        "已经连接", "校验中",
                        "校验错误", "校验成功",
                        "未定义"};

                long lastPaletteTime = 0;
                long lastRecTimeTime = 0;
                long lastLossFollowingTime = 0;
                long lastFpsTime = 0;
                long lastControlFrameTime = 0;
                while (running) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        break;
                    }

                    long timer = System.currentTimeMillis();

                    // Every 25 ms keeps glView's follow mode in step with mvView, then advances
                    // the ripple or the rotation, asking for a render only when at least one of
                    // the two effects is on.
                    if (timer - lastPaletteTime > 25) {
                        if (null != glView && null != mvView) {
                            boolean bWater = mvView.getWaterRippleFilter();
                            boolean bFollow = mvView.getBRoll();
                            glView.setbFollowContentMode(bFollow);
                            if (bWater) {
                                mvView.setWaterRippleAddSpeed(0.1f);
                            }
                            if (bFollow ) {
                                glView.setRotateDx(1);
                            }
                            if (bWater || bFollow ) {
                                glView.requestRender();
                            }
                        }
                        lastPaletteTime = timer;

                    }


                    // 丢失跟随计时
                    if (followState == 1) {
                        // followState 1 means a target was tapped but the tracker has not
                        // confirmed it yet; type 300 or 301 in onFrameMeta moves it to 2.
                        // lastLossFollowingTime stops advancing while the state is 1, so after
                        // 1500 ms without confirmation following is dropped and a timeout toast is
                        // shown from the UI thread.
                        if ((timer - lastLossFollowingTime) > 1500) {
                            followState = 0;
                            following = false;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    CommonUtils.showToast(NewControlActivity.this,
                                            getString(R.string.lossFollowTimeOut));
                                }
                            });

                        }
                    } else {
                        lastLossFollowingTime = timer;
                    }

                    //UI 显示
                    if (null != glView && glView.getRecState() == 2) {
                        // Record state 2 drives the time label, which updates about three times a
                        // second. The stamp is reset while not recording, so the first update
                        // comes 330 ms after recording begins.
                        if (timer - lastRecTimeTime > 330) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    String recTime = NewControlActivity.formatRecordTime(glView.getRecTimeMs());

                                    ctrlView.setRecordText(recTime);
                                }
                            });
                            lastRecTimeTime = timer;
                        }
                    } else {
                        lastRecTimeTime = timer;
                    }


                    // Shows 0 fps while disconnected; the runnable reads glView on the UI thread,
                    // not on this loop thread.
                    if (timer - lastFpsTime > 250) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int fps = device.isConnected() ? glView.getCurFps() : 0;
                                fpsText.setText(fps + " fps");
                            }
                        });

                        lastFpsTime = timer;
                    }

                    // Control packets go out at most once every 50 ms, about 20 per second plus
                    // the sleep jitter, from this thread rather than the UI thread.
                    if (timer - lastControlFrameTime > 50) {
                        sendControlFrame();
                        lastControlFrameTime = timer;
                    }

                }
            }
        }).start();
    }

    // Must run before layoutViews, which sizes the views found and created here. Within
    // ctrlContainer, later children draw above earlier ones, so mvView sits over ctrlView, and
    // fpsText and helpWidget come after both.
    private void initViews() {
        ctrlContainer = findViewById(R.id.ctrlView);
        drawView = findViewById(R.id.ActMainlxDrawView);
        drawView.setVisibility(View.GONE);
        glView = findViewById(R.id.sView);
        glView.bAutoRander = true;
        // Pinch zoom on glView is limited to between 1.0 and 5.9 times.
        glView.setLimtScale(1.0f, 5.9f);
        trackRectView = findViewById(R.id.track_RectView);
        trackRectView.setVisibility(View.GONE);
        ctrlView = new lxCtrlView(this);
        ctrlView.setCallback(this);
        ctrlContainer.addView(ctrlView);

        mvView = new lxMvView(NewControlActivity.this);
        mvView.returnListener = NewControlActivity.this;
        mvView.setGlView(glView);
        ctrlContainer.addView(mvView);

        vlcSlider = findViewById(R.id.VLCSldier);
        vlcSlider.listener = this;

        debugTexts = findViewById(R.id.debugtexts);
        debugText = findViewById(R.id.debugtext);
        testButton = findViewById(R.id.testBtn);
        timeButton = findViewById(R.id.timeBtn);
        devBusyText = findViewById(R.id.devBusyTextV);

        debugTexts.setMovementMethod(ScrollingMovementMethod.getInstance());


        // Debug slider range is 0 to 120, starting at 0 with its title shown.
        vlcSlider.setRange(0, 120);
        vlcSlider.setValue(0);
        vlcSlider.setTitleShow(true);

        if (!debugVisible) {
            vlcSlider.setVisibility(View.GONE);
            debugTexts.setVisibility(View.GONE);
            debugText.setVisibility(View.GONE);
            testButton.setVisibility(View.GONE);
            timeButton.setVisibility(View.GONE);

            debugTexts.setText("");
        }

        // The panel is found here but hidden. Its OK button passes four integers to
        // device.setQPara, and readIntFromEditText turns an empty or non-numeric field into 0.
        qrTestLayout = findViewById(R.id.setQRtestView);
        qrTestQ1 = findViewById(R.id.setQRtestQ1);
        qrTestQ2 = findViewById(R.id.setQRtestQ2);
        qrTestTh1 = findViewById(R.id.setQRtestTh1);
        qrTestTh2 = findViewById(R.id.setQRtestTh2);
        qrTestOkButton = findViewById(R.id.setQRtestOk);

        qrTestLayout.setVisibility(View.GONE);


        qrTestOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("NewControlActivity", "onClick: " + qrTestQ1.getText() + " " + qrTestQ2.getText() + " " + qrTestTh1.getText() + " " + qrTestTh2.getText());

                device.setQPara(readIntFromEditText(qrTestQ1),
                        readIntFromEditText(qrTestQ2),
                        readIntFromEditText(qrTestTh1),
                        readIntFromEditText(qrTestTh2));

            }
        });


        // Until frames arrive, the start image and its size stand in for the live picture in
        // glView and in frameSize.
        glView.set(startBitmap);
        glView.setRotate(0);
        frameSize.set(startBitmap.getWidth(), startBitmap.getHeight());

        // A t value of 1 gives right-aligned text; layoutViews then pads it away from the right
        // edge.
        fpsText = createTextView(this, ctrlContainer, "", Color.RED, 1);

        boolean showFps = (Boolean) PreferenceUtils.getPreference(this, "bShowFpsText", false);

        fpsText.setVisibility(View.GONE);

        // Added last, so it is drawn above every other child of ctrlContainer.
        helpWidget = new lxCtrlHelpWds(this);
        ctrlContainer.addView(helpWidget);
    }

    private EditText qrTestQ1;
    private EditText qrTestQ2;
    private EditText qrTestTh1;
    private EditText qrTestTh2;
    private Button qrTestOkButton;
    private FrameLayout qrTestLayout;

    // A negative t aligns to the start, a positive t to the end, and zero centres the text; the
    // start and end variants are also vertically centred. The view is added to parent with default
    // layout params, so callers set its bounds afterwards.
    public TextView createTextView(Context context, FrameLayout parent, String text, int color, int t) {
        TextView txt = new TextView(context);
        txt.setTextColor(color);
        txt.setText(text);
        txt.setGravity(t < 0 ? (Gravity.START | Gravity.CENTER_VERTICAL) :
                (t > 0 ? (Gravity.END | Gravity.CENTER_VERTICAL) : Gravity.CENTER));
        parent.addView(txt);
        return txt;
    }

    // A null view, empty text, or anything Integer.parseInt rejects, including values beyond int
    // range such as 3000000000, all give 0.
    private int readIntFromEditText(EditText editText) {
        if (editText == null) {
            return 0; // 默认值
        }

        String value = editText.getText().toString();

        if (TextUtils.isEmpty(value))
            return 0;

        // 判断是否有效数字
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    // Sizes are taken as fractions of the long and short screen sides and of the design canvas. On
    // a 2400x1080 screen, sh is 1080 * 0.08 = 86 px, and extra is 1080 * 0.10 * 0.2 = 21 px. The
    // sides are also stored on MyApplication for use elsewhere.
    private void layoutViews() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;

        // Taking the max and the min keeps the layout landscape-based whichever way the metrics
        // report width and height.
        MyApplication.longSide = Math.max(w, h);
        MyApplication.shortSide = Math.min(w, h);

        int sw = (int) (MyApplication.longSide * (240.0 / MyApplication.designWidth));
        int sh = (int) (MyApplication.shortSide * 0.08);
        int extra = (int) (MyApplication.shortSide * 0.10 * 0.2f);
        float x = MyApplication.longSide * (448f / MyApplication.designWidth);
        float buttonSize = MyApplication.longSide * (72f / MyApplication.designWidth);

        // helpWidget and ctrlView cover the whole landscape area, starting at the top-left corner.
        CommonUtils.setViewLayout(0.0f, 0.0f, MyApplication.longSide, MyApplication.shortSide, helpWidget);
        CommonUtils.setViewLayout(0.0f, 0.0f, MyApplication.longSide, MyApplication.shortSide, ctrlView);
        // mvView is placed one screen width to the right, outside the visible area, until
        // onMv moves it.
        CommonUtils.setViewLayout(MyApplication.longSide, 0.0f, MyApplication.longSide, MyApplication.shortSide, mvView);

        // The slider is centred inside the left half of the screen: x = (longSide / 2 - sw) / 2.
        UiUtils.setViewBounds((MyApplication.longSide / 2 - sw) / 2, 94.0 / MyApplication.designHeight * MyApplication.shortSide, sw, sh, vlcSlider);

        UiUtils.setViewBounds(0, MyApplication.shortSide * 0.12f,
                MyApplication.longSide, MyApplication.shortSide * 0.1, fpsText);
        // Text height is 70 percent of the 10 percent band; a 1080 px short side gives a 108 px
        // band and 75.6 px text.
        fpsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.shortSide * 0.1f * 0.7f);
        fpsText.setPadding(0, 0, (int) (MyApplication.longSide * 0.11), 0);


        UiUtils.setViewBounds(0, MyApplication.shortSide * 0.45f, MyApplication.longSide, MyApplication.shortSide * 0.3, debugTexts);
        UiUtils.setViewBounds(0, MyApplication.shortSide * 0.75f, MyApplication.longSide, MyApplication.shortSide * 0.1, debugText);

        // The two debug buttons sit side by side, 5 px either side of x, one button size plus 10
        // px below the slider's top edge.
        UiUtils.setViewBounds(x - buttonSize / 2 - 5, MyApplication.shortSide * (94.0 / MyApplication.designHeight) + buttonSize + 10,
                buttonSize, buttonSize, testButton);
        UiUtils.setViewBounds(x + buttonSize / 2 + 5, MyApplication.shortSide * (94.0 / MyApplication.designHeight) + buttonSize + 10,
                buttonSize, buttonSize, timeButton);

        debugTexts.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (MyApplication.shortSide * 0.03));
        debugText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (MyApplication.shortSide * 0.03));
        testButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (MyApplication.shortSide * 0.05));
        timeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (MyApplication.shortSide * 0.035));

        devBusyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (MyApplication.shortSide * 0.035));
        // Horizontal padding is twice the vertical padding, 42 px and 21 px on a 1080 px short
        // side.
        devBusyText.setPadding(2 * extra, extra, 2 * extra, extra);
        CommonUtils.setViewLayout(Integer.MIN_VALUE, 0, 0,
                MyApplication.shortSide * 0.1f / 2.0f, devBusyText);

        //UI layout
        UiUtils.setViewBounds(0.2f * MyApplication.longSide, (MyApplication.shortSide - 350.0f) / 2.0f, 100, 350, qrTestLayout);
        // The panel uses fixed pixel sizes: five 70 px rows stack inside its 350 px height, each
        // row with 24.5 px text.
        UiUtils.setViewBounds(0, 0, 100, 70, qrTestQ1);
        qrTestQ1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.35 * 70));

        UiUtils.setViewBounds(0, 70, 100, 70, qrTestQ2);
        qrTestQ2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.35 * 70));

        UiUtils.setViewBounds(0, 140, 100, 70, qrTestTh1);
        qrTestTh1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.35 * 70));

        UiUtils.setViewBounds(0, 210, 100, 70, qrTestTh2);
        qrTestTh2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.35 * 70));

        UiUtils.setViewBounds(0, 280, 100, 70, qrTestOkButton);
        qrTestOkButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.35 * 70));

    }

    // Returns at once when storage permission is not granted yet; the user must trigger the
    // snapshot again after answering the prompt. It also needs a connection, because the size
    // comes from the device.
    private void takeSnapshot() {
        storagePermissionGranted = checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, true);
        if (!storagePermissionGranted) return;

        if (!device.isConnected()) {
            CommonUtils.showToast(this, getString(R.string.plsConnect));
            return;
        }

        // Files go into the picture folder and are named from the current time with
        // MediaFileLister.fileDateFormat.
        String folder = MediaFileUtils.getRecordingFolder(this, "Neheme Hawk PIC");
        MediaFileUtils.createDirectory(folder);
        Date now = new Date();
        String filename = MediaFileLister.fileDateFormat.format(now) + ".jpg";
        String path = new File(folder, filename).getAbsolutePath();

        int outWidth = (int) frameSize.x;
        int outHeight = (int) frameSize.y;

        // The device supplies an output size derived from frameSize. glView renders the picture at
        // that size to path, and device.capture(1) is sent alongside it.
        Point snapshotSize = device.getInterpolatedSize(outWidth, outHeight, true, true);
        glView.snapshot(snapshotSize.x, snapshotSize.y, 1, path);
        device.capture(1);
        MyApplication.playSound(1, 0);
        Toast.makeText(this, getString(R.string.snapshot), Toast.LENGTH_SHORT).show();
    }

    // Returns whether recording began, and onRecord hands that back as the record button state.
    // When disconnected or when the record state is not 0, it shows the connect message and
    // returns false.
    private boolean startRecording() {
        storagePermissionGranted = checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, true);
        if (!storagePermissionGranted) return false;

        if (device.isConnected() && glView.getRecState() == 0) {
            int outWidth = (int) frameSize.x;
            int outHeight = (int) frameSize.y;
            Point size = device.getInterpolatedSize(outWidth, outHeight, false, false);

            if (null != touchPoint) {
                size = new Point((int) touchPoint.x, (int) touchPoint.y);
            }
            if (size == null) return false;

            String folder = MediaFileUtils.getRecordingFolder(this, "Neheme Hawk REC");
            MediaFileUtils.createDirectory(folder);
            Date now = new Date();
            String filename = MediaFileLister.fileDateFormat.format(now);
            recordPath = new File(folder, filename + ".mp4").getAbsolutePath();

            // The device record flag is set before the encoder starts; stopRecording and onPause
            // clear it again.
            device.setRecord(true);

            Log.d("NewControlActivity", "startVideo: " + mvView.musicPath);

            // -2 is the only result handled: a second attempt is made at 1280x720, and size is
            // updated so that the thumbnail matches the video actually written.
            int code = glView.startARecord(size.x, size.y, null, recordPath, false, this);
            if (code == -2) {
                code = glView.startARecord(1280, 720, null, recordPath, false, this);
                if (code == -2) {
                    Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
                    return false;
                }
                size.x = 1280;
                size.y = 720;
            }

            // The thumbnail's short side is 480 px: for 1920x1080 the ratio is 480 / 1080, giving
            // 853x480, saved beside the video with a .pic suffix.
            int thumbnailSize = 480;
            float ratio = thumbnailSize / (float) Math.min(size.x, size.y);
            int sndWidth = (int) (size.x * ratio);
            int sndHeight = (int) (size.y * ratio);
            glView.snapshot(sndWidth, sndHeight, 1, recordPath + ".pic");
            MyApplication.playSound(4, 0);
            Log.d("NewControlActivity", "开始录像 [" + size.x + "x" + size.y + "]:" + recordPath);

            return true;
        }

        CommonUtils.showToast(this, getString(R.string.plsConnect));
        return false;
    }

    // Does nothing in record state 0. From Android 10 on it only logs the display path; below that
    // it broadcasts a media-scan intent for the file URI so the video is indexed.
    private void stopRecording() {
        if (glView.getRecState() == 0)
            return;

        device.setRecord(false);
        glView.stopRecord();
        if (!TextUtils.isEmpty(recordPath)) {
            MyApplication.playSound(5, 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Log.i("NewControlActivity", "录像 path:[>=" + Build.VERSION_CODES.Q + " " + FileHelper.getDisplayPath(this,
                        new File(recordPath)) + "] " + recordPath);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.parse("file://" + recordPath);
                    intent.setData(uri);
                    sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("NewControlActivity", "录像 path:[<" + Build.VERSION_CODES.Q + "] " + recordPath);
            }
        }
        recordPath = null;
    }


    // device.prepare runs before the callbacks are attached. Every callback set here is cleared
    // again in onPause, so events reach this activity only while it is resumed.
    @Override
    protected void onResume() {
        super.onResume();

        device.prepare();
        device.stateCallback = this;
        device.frameCallback = this;
        device.cfgCallback = this;
        device.dataCallback = this;
        accelSensor.listener = this;
        trackRectView.listener = this;
        glView.mGestureCbk = this;

        devBusyText.setVisibility(device.isBusy() ? View.VISIBLE : View.GONE);

        // Playback restarts on resume only for an existing connection; a later connection starts
        // it in onStateChanged instead.
        if (device.isConnected()) {
            device.startPlay();
            ctrlView.setGestureBtnState(false);
        }

        // Without a connection, the placeholder image and its size replace whatever frame was last
        // shown.
        if (!device.isConnected()) {
            if (null != glView) {
                glView.set(startBitmap);
                frameSize.set(startBitmap.getWidth(), startBitmap.getHeight());
                glView.setRotate(0);
                glView.requestRender();
            }
        }

        Log.d("AAA  NewControlActivity", "onResume: " + device.isConnected() + " " + device.getSdkType());

        // Checked with bTips false, so resuming never shows a permission dialog for location.
        locationPermissionGranted = checkAndRequestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 2, false);


        // This is the same UAV test that sendControlFrame and onSdkTypeChanged use.
        boolean bUav = device.isUavType() && device.isFlow();
        setUavMode(bUav);

        // Reapplies glView mirroring from ctrlView's camera switch and mirror buttons after
        // resuming.
        boolean bflip = ctrlView.getSwCamBtnState();
        boolean bmirror = ctrlView.getMirrorBtnState();
        applyMirror(bflip, bmirror, bmirror);

        Log.d("NewControlActivity", "initView: bmirror：" + bmirror);
    }

    // Callbacks are detached before stopPlay, and the record button and device record flag are
    // cleared before the activity leaves the foreground.
    @Override
    protected void onPause() {
        ctrlView.setOnoffBtnState(ctrlView.getOnoffBtnState());
        device.cleanup();

        device.stateCallback = null;
        device.frameCallback = null;
        device.cfgCallback = null;
        accelSensor.listener = null;

        device.dataCallback = null;
        trackRectView.listener = null;
        glView.mGestureCbk = null;

        ctrlView.setRecordBtnState(false);
        device.setRecord(false);
        device.stopPlay();

        super.onPause();
        Log.d("AAA  NewControlActivity", "onPause: ");
    }

    // Setting running to false ends the control loop within one pass, about a millisecond; the
    // orientation listener is disabled here too.
    @Override
    protected void onDestroy() {
        ctrlView.refresh();
        orientationListener.disable();
        running = false;
        super.onDestroy();
        Log.d("AAA  NewControlActivity", "onDestroy: ");
    }


    // Only UAV devices switch cameras. The result is the connection state.
    private boolean switchCamera(boolean rear) {
        // Camera switching is sent only to UAV-type devices, and the connection state is returned
        // as the new button state.
        if (device.isUavType())
            device.switchCamera(rear);

        return device.isConnected();
    }

    // The view type is chosen by the caller's UAV test; each caller passes isUavType() &&
    // isFlow().
    private void setUavMode(boolean bUav) {
        ctrlView.setViewType(bUav ? lxCtrlView.ViewType.elxCtrlViewTypeUav : lxCtrlView.ViewType.elxCtrlViewTypeFld);
    }


    // Starts true, so the first test button press starts playback and the second press stops it.
    boolean modeToggle = true;

    public void onControlClick(View view) {
        // Only the test button is handled; starting playback also switches the gesture button off.
        if (view.getId() == R.id.testBtn) {
            modeToggle = !modeToggle;
            if (modeToggle) {
                device.stopPlay();
            } else {
                device.startPlay();
                ctrlView.setGestureBtnState(false);
            }
        }
    }

    // checked is only logged; the mirror state is read again through ctrlView.confirmGyoCheck. A
    // frame whose short side is under 320 counts as narrow, which is the same test onFrame uses.
    private void updateMirrorState(boolean checked) {
        if (null != glView) {
            boolean isNarrow = Math.min(frameSize.x, frameSize.y) < 320;
            boolean bMirror = ctrlView.confirmGyoCheck(isNarrow);
            Log.i("NewControlActivity", "setMirrorBtnState: " + checked + "  " + bMirror + "  " + isNarrow);
            applyMirror(isNarrow, bMirror, bMirror);
            glView.requestRender();

        }
    }

    // While connected with function bits, the device reports its own mirror state, with bit 0 for
    // X and bit 1 for Y. b2 and b3 invert those bits. State 2 with b2 true and b3 false gives X and Y
    // both mirrored. Otherwise b1 and b2 go straight to the view and b3 is unused.
    private void applyMirror(boolean b1, boolean b2, boolean b3) {
        // The function bits are fetched with the inverted b1 flag, so the flip flag selects which
        // of the device's states is read.
        if (device.isConnected() && device.hasFunctionBits()) {
            int state = device.getFunctionBits(!b1);
            boolean btransferX = 0 != (state & (1 << 0));
            boolean btransferY = 0 != (state & (1 << 1));
            if (null != glView) {
                glView.setMirror(b2 ? !btransferX : btransferX, b3 ? !btransferY : btransferY);
            }
        } else if (null != glView) {
            glView.setMirror(b1, b2);
        }
    }

    // When locked, it pins the current landscape side: rotation 270 maps to reverse landscape and
    // anything else maps to landscape. Unlocking allows either landscape side under the user's
    // rotation setting, and accelSensor runs only while locked.
    private void setOrientationLocked(boolean locked) {
        // Toggle the accelerometer listener
        accelSensor.setEnabled(locked);
        // Set appropriate orientation
        if (locked) {
            int orientation = ((WindowManager) getSystemService(WINDOW_SERVICE))
                    .getDefaultDisplay().getRotation() == Surface.ROTATION_270 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            setRequestedOrientation(orientation);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }
    }

    // Minutes are not wrapped at 60, so 3725000 ms (1 h 2 min 5 s) gives 62:05; the hours and the
    // millisecond remainder only go to the log.
    public static String formatRecordTime(long time) {
        long remainder = time % 1000;
        long ss = time / 1000 % 60;
        long mm = time / 1000 / 60;
        long hh = time / 1000 / 60 / 60;
        String s_ss = ss < 10 ? "0" + ss : "" + ss;
        String s_mm = mm < 10 ? "0" + mm : "" + mm;

        Log.i("sssss", "h:M:s:ms = " + hh + ":" + mm + ":" + ss + ":" + remainder + "   msTime:" + time);
        return s_mm + ":" + s_ss;
    }

    @Override
    public void onEncodeError(VideoEncoderCore coreObj) {
        Log.d("NewControlActivity", "lxHwEncoderErrorCbk: ");
    }

    @Override
    public void lxEglViewTouchEvenCbk(lxEglView glView, int nEvent) {
    }

    // Snapshots with a file path come from takeSnapshot and startRecording and need no handling
    // here.
    @Override
    public void onSnapshotCbk(final int result, final int width, final int height, final int scaledWidth,
                              final int scaledHeight, final int type, final int[] pixels, String path) {
        // Only gesture snapshots (null path) are handled, and only while the gesture button is on.
        // A failed capture, or one that arrives after the button went off, reopens detection
        // through the handler as an empty result does. snapshotCount serves as the frame id.
        boolean process = null != ctrlView && ctrlView.getGestureBtnState();
        if (process && path == null) {
            snapshotCount++;

            // A failed capture waits 300 ms before detection reopens, the same delay
            // detectGestures uses when no gesture fired.
            if (result != 0) {
                messageHandler.sendEmptyMessageDelayed(msgGestureReady, 300);
                return;
            }


            detectGestures(new PixelFrame(pixels, 1), width, height, snapshotCount);

        } else if (path == null) {
            messageHandler.sendEmptyMessage(msgGestureReady);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////


    private void resetCountdown() {
        // Arms ten idle packets; sendControlFrame sends one per pass while the on/off button is
        // off, so at 50 ms spacing they last about half a second.
        countdown = 10;
    }

    // Runs on the loop thread and acts only when connected and the app control state is 1. With
    // the on/off button off, it sends the fixed idle packet countdown times and then, on UAV
    // devices, one all-zero 8-byte packet. sendPending limits that zero packet to once per off
    // period. With the button on, it mixes sliders, tracking offsets and buttons into handCommand.
    private void sendControlFrame() {
        if (!device.isConnected()) return;
        if (device.getAppCtrlState() == 1) {

            if (!ctrlView.getOnoffBtnState()) {
                if (countdown > 0) {
                    --countdown;
                    device.forwardData(new byte[]{
                            0x66, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x40, 0x40, (byte) 0x99
                    });
                    sendPending = true;
                } else if (device.isUavType()) {
                    if (sendPending) {
                        sendPending = false;
                        device.forwardData(new byte[8]);
                    }
                }
                return;
            }

            sendPending = true;
            long timer = System.currentTimeMillis();

            // 0.5 is the centre value for each axis; an axis stays at 0.5 when neither palm data
            // nor follow data is newer than 200 ms.
            float y = 0.5f, x = 0.5f, z = 0.5f;
            boolean toggle = ctrlView.getHandFlowState();

            // Palm data older than 200 ms is ignored. A dead zone of 0.035 on y and 0.03 on x is
            // removed before clamping. For example, palmOffset.y of 0.3 gives 0.265, then y =
            // 0.765, which is clamped to 0.7.
            if (palmDetected && (timer - lastPalmTime) < 200) {
                float ofsY = palmOffset.y;

                if (ofsY > 0.035f) {
                    ofsY -= 0.035f;
                } else if (ofsY < -0.035f) {
                    ofsY += 0.035f;
                } else {
                    ofsY = 0;
                }

                float ofsX = palmOffset.x;

                if (ofsX > 0.03f) {
                    ofsX -= 0.03f;
                } else if (ofsX < -0.03f) {
                    ofsX += 0.03f;
                } else {
                    ofsX = 0;
                }

                y = 0.5f + ofsY;
                x = 0.5f + ofsX;

                if (y > 0.7f) y = 0.7f;
                else if (y < 0.25f) y = 0.25f;

                if (x > 0.62f) x = 0.62f;
                else if (x < 0.38f) x = 0.38f;
            } else if (following && (timer - lastFollowTime) < 200) {

                // Hysteresis on y: moving above 0.09 or below -0.06 locks the axis, and returning
                // to within plus or minus 0.06 unlocks it. Between 0.06 and 0.09 the previous
                // state is kept. While unlocked, z stays at 0.5; with the axis locked and y at
                // 0.1, z becomes 0.54.
                if (palmOffset.y > 0.09f || palmOffset.y < -0.06f) {
                    yAxisLocked = true;
                }

                if ((palmOffset.y <= 0.06f && palmOffset.y >= -0.06f)) {
                    yAxisLocked = false;
                }

                float ofsY = 0;


                if (palmOffset.y > 0.06f) {
                    ofsY = palmOffset.y - 0.06f;
                } else if (palmOffset.y < -0.06f) {
                    ofsY = palmOffset.y + 0.06f;
                }

                ofsY = !yAxisLocked ? 0 : ofsY;
                z = 0.5f + ofsY;

                Log.i("NewControlActivity", String.format(Locale.ENGLISH, "y:%6.3f  min:%6.3f  max:%6.3f  elev:%5.3f rudd:%6.3f  sl:%6.3f   %d    whpc:%4.2f:%4.2f",
                        palmOffset.y, (0.12f), (0.18f), z, 0.28f, 0.2f, (yAxisLocked ? 1 : 0),
                        0.09f, 0.12f
                ));

                // A 0.045 dead zone applies on x, then x is clamped to 0.3 to 0.7 and z to 0.22 to
                // 0.78.
                float ofsX;
                if (palmOffset.x > 0.045f) {
                    ofsX = palmOffset.x - 0.045f;
                } else if (palmOffset.x < -0.045f) {
                    ofsX = palmOffset.x + 0.045f;
                } else {
                    ofsX = 0;
                }

                x = 0.5f + ofsX;

                if (z > 0.78f) z = 0.78f;
                else if (z < 0.22f) z = 0.22f;

                if (x > 0.7f) x = 0.7f;
                else if (x < 0.3f) x = 0.3f;
            }


            // Hand flow takes throttle from the tracked y and rudder from x; following takes
            // rudder from x and elevator from z. Otherwise the sliders apply, and aileron always
            // adds the tilt path offset to its slider.
            handCommand.throttle = toggle ? y : ctrlView.getTrSliderYpercent();
            handCommand.rudder = (toggle || following) ? x : ctrlView.getTrSliderXpercent();
            handCommand.aileron = ctrlView.getEaSliderXpercent() + ctrlView.getPathPercentX();
            handCommand.elevator = following ? z : ctrlView.getEaSliderYpercent() + ctrlView.getPathPercentY();


            handCommand.throttleTrim = ctrlView.getTTuningVpercent();
            handCommand.rudderTrim = ctrlView.getRTuningVpercent();
            handCommand.aileronTrim = ctrlView.getATuningVpercent();
            handCommand.elevatorTrim = ctrlView.getETuningVpercent();

            handCommand.up = ctrlView.getUpBtnState();
            handCommand.down = ctrlView.getDownBtnState();
            handCommand.stop = ctrlView.getStopBtnState();
            handCommand.roll = ctrlView.getRollBtnState();
            handCommand.back = ctrlView.getBackBtnState();
            handCommand.headless = ctrlView.getHeadlessBtnState();
            handCommand.gyroCheck = ctrlView.getGyoCheckBtnState();
            handCommand.hl = ctrlView.getHlBtnState();

            // Speed is forced to 0 while hand flow or following is active.
            handCommand.speed = (toggle || following) ? 0 : ctrlView.getSpeedBtnState();
            handCommand.handFlow = toggle;
            handCommand.following = following;

            // The UAV packet format is used only for a UAV type that is a flow device. count
            // passes that same choice on to the roll helpers.
            boolean bUav = device.isUavType() && device.isFlow();
            int count = bUav ? 1 : 0;

            byte[] data = bUav ? handCommand.buildUavPacket() : handCommand.buildFldPacket();

            // The roll flag picks an axis, with 1 or -1 for X and 2 or -2 for Y. Positive flags
            // pass byte -1 and negative flags pass 0, and data is sent after the helper call; any
            // other flag value sends data unchanged.
            switch (ctrlView.getXyRollFlag()) {
                case 1:
                    handCommand.applyXRoll(data, (byte) -1, count);
                    break;
                case 2:
                    handCommand.applyYRoll(data, (byte) -1, count);
                    break;
                case -1:
                    handCommand.applyXRoll(data, (byte) 0, count);
                    break;
                case -2:
                    handCommand.applyYRoll(data, (byte) 0, count);
                    break;
            }

            device.forwardData(data);

        }
    }

    @Override
    public void onValueChanged(lx2bSlider slider) {
        Log.d("NewControlActivity", "onlx2bSliderValueChange: " + slider.value);
    }

    @Override
    public void onSdkTypeChanged(SdkManager.SdkType sdkType) {
        // Returns early while ctrlView is null; otherwise the view type follows the new SDK type.
        if (ctrlView == null) return;
        setUavMode(device.isUavType() && device.isFlow());
    }

    @Override
    public void onStateChanged(DeviceBase device, DeviceBase.ConnState connState) {
        // Only the Ed state is handled. The device parameter shadows the field, so startPlay goes
        // to the reporting device. The gesture button is switched off, the idle countdown is
        // rearmed and the busy label is hidden.
        if (connState == DeviceBase.ConnState.Ed) {
            device.startPlay();


            if (null != ctrlView) {
                ctrlView.setGestureBtnState(false);
            }
            resetCountdown();
            devBusyText.setVisibility(View.GONE);
        }
    }


    @Override
    public void onFrame(DeviceBase device, lxPro.lgFrameInFo frameInfo) {
        // Type 1 frames carry compressed image bytes decoded with BitmapFactory, and type 2 frames
        // go to glView raw with their W and H. At the end, frameSize holds the displayed size,
        // swapped when the picture was rotated.
        if (device == null || frameInfo == null)
            return;

        glView.setbFollowContentMode(mvView.getBRoll());
        int image_width = frameInfo.W;
        int image_height = frameInfo.H;

        if (frameInfo.FrameType == 1) {
            // Undecodable data drops the frame and leaves frameSize unchanged.
            Bitmap bm2show = BitmapFactory.decodeByteArray(frameInfo.FrameBuf, 0, frameInfo.FrameBuf.length);
            if (null == bm2show)
                return;
            if (null != glView) {
                frameBitmap = bm2show;
                image_width = frameBitmap.getWidth();
                image_height = frameBitmap.getHeight();

                // Frames with a short side under 320 are turned -90 on a roll camera, unless
                // follow-roll mode controls rotation. Width and height are then swapped to match.
                boolean bNeedRotate = Math.min(image_height, image_width) < 320;
                boolean rollCamera = device.isRollCamera();

                if (!mvView.getBRoll()) {
                    if (bNeedRotate && rollCamera) {
                        glView.setRotate(-90);
                        // Swaps width and height without a temporary: for 240x320, width becomes
                        // 560, then height 240, then width 320.
                        image_width = image_width + image_height;
                        image_height = image_width - image_height;
                        image_width = image_width - image_height;
                    } else {
                        glView.setRotate(0);
                    }
                }

                boolean mirror = ctrlView.confirmGyoCheck(bNeedRotate);
                applyMirror(bNeedRotate, mirror, mirror);
                glView.set(bm2show);

                glView.requestRender();
            }

            // gestureReady limits detection to one frame at a time; it is cleared here and set
            // again only by msgGestureReady. Hand-flow mode and an off gesture button skip
            // detection.
            if (gestureReady && !ctrlView.getHandFlowState() && ctrlView.getGestureBtnState()) {
                gestureReady = false;

                // With mirroring on, pixels are taken from glView's rendered output and come back
                // through onSnapshotCbk; otherwise they are copied straight from the decoded
                // bitmap.
                if (ctrlView.getMirrorBtnState()) {
                    int minimum = 480;
                    // Scales so the short side becomes 480: 640x480 stays 640x480 and 1280x720
                    // becomes 853x480.
                    float ratio = minimum / (float) Math.min(image_width, image_height);
                    int sndWidth = (int) (image_width * ratio);
                    int sndHeight = (int) (image_height * ratio);
                    glView.snapshot(sndWidth, sndHeight, 1, null, this);
                } else {
                    long time0 = System.currentTimeMillis();
                    // Pixels are copied in native byte order and read back as ints, one int per
                    // pixel for a four-byte-per-pixel bitmap config.
                    ByteBuffer buffer = ByteBuffer.allocate(bm2show.getByteCount());
                    buffer.order(ByteOrder.nativeOrder());
                    bm2show.copyPixelsToBuffer(buffer);
                    buffer.rewind();

                    IntBuffer intBuffer = buffer.asIntBuffer();
                    int[] pixels = new int[intBuffer.remaining()];
                    intBuffer.get(pixels);

                    long time1 = System.currentTimeMillis();
                    Log.d("NewControlActivity", String.format(Locale.ENGLISH, "onGestureDetectDd  %d %s, %08x", time1 - time0, bm2show.getConfig(),
                            pixels[0]));

                    // The device frame number serves as the id on this path, while snapshot
                    // results use snapshotCount instead.
                    detectGestures(new PixelFrame(pixels, 1), image_width, image_height, frameInfo.FrameNum);
                }

            }
        } else if (frameInfo.FrameType == 2) {
            if (null != glView) {
                glView.set(frameInfo.FrameBuf, frameInfo.W, frameInfo.H);
                glView.requestRender();
            }
        }
        // Type 2 frames keep the W and H read at the start of the method, and zero sizes leave
        // frameSize alone.
        if (image_width > 0 && image_height > 0)
            frameSize.set(image_width, image_height);
    }
    ///////////////////////////////////////////////////////////////////////////////

    private void clearPalmSamples() {
        // Zeroing counts as clearing because averagePalmPosition skips samples near (0, 0);
        // sampleIndex restarts at 0.
        synchronized (palmSamples) {
            sampleIndex = 0;
            for (int i = 0; i < palmSamples.length; ++i) {
                palmSamples[i].set(0, 0);
            }
        }
    }

    // Averages the four ring slots, skipping any slot with both coordinates within 0.01 of zero.
    // Samples (0.2, 0.1), (0.1, 0.1) and two zeros give (0.15, 0.1), and all-empty slots give (0,
    // 0).
    private PointF averagePalmPosition() {
        PointF pos = new PointF();
        int count = 0;
        synchronized (palmSamples) {
            for (PointF sample : palmSamples) {
                if (Math.abs(sample.x) < 0.01 && Math.abs(sample.y) < 0.01)
                    continue;
                pos.x += sample.x;
                pos.y += sample.y;
                ++count;
            }
            if (count > 0) {
                pos.x /= count;
                pos.y /= count;
            }
            return pos;
        }
    }

    // A tap is taken as a follow target only while person flow is on; onPersonFlow sets
    // rectSelectEnabled.
    @Override
    public void onRectSelected(PointF pos) {
        // A click is accepted only when following is idle. The state moves to 1 even if
        // startPersonTrack fails, and the loop's 1500 ms timeout returns it to 0.
        if (rectSelectEnabled && followState == 0) {
            followState = 1;
            boolean success = device.startPersonTrack(pos.x, pos.y);
            Log.i("NewControlActivity", String.format(Locale.ENGLISH, "ptPercent[%d]:[%.2f  %.2f]", success ? 1 : 0, pos.x, pos.y));
        } else {
            Log.d("NewControlActivity", "onlxRectViewClickCbk: " + rectSelectEnabled + "  " + followState);
        }
    }

    // Code 200 reports a palm box and 201 a lost palm. Codes 300 and 301 start following and
    // report the followed box, and 302 and 303 end following. Any other code is ignored.
    @Override
    public void onFrameMeta(int type, UavSdkController.TrackBox pos) {
        if (type == 200) {
            lastPalmTime = System.currentTimeMillis();
            sampleIndex = (sampleIndex + 1) % palmSamples.length;
            // Maps the box to an offset from frame centre with y flipped: pos.left 0.2 and
            // pos.width 0.6 give x = -0.5 + (0.2 + 0.6) / 2 = -0.1.
            palmSamples[sampleIndex].set(-0.5f + (pos.left + pos.width) / 2, 0.5f - (pos.top + pos.height) / 2);
            PointF c = averagePalmPosition();
            trackRectView.setDrawRect(pos.left, pos.top, pos.width, pos.height);
            // Half-sizes come from |left - width| and |top - height|, and the scaled rect is
            // centred on the averaged point c, so the drawn box follows the smoothed position.
            float w2 = Math.abs(pos.left - pos.width) / 2;
            float h2 = Math.abs(pos.top - pos.height) / 2;
            trackRectView.setScaledRect(0.5f + c.x - w2, 0.5f - c.y - h2, 0.5f + c.x + w2, 0.5f - c.y + h2);
            palmOffset.set(c);
            palmDetected = true;
        } else if (type == 201) {
            clearPalmSamples();
            palmOffset.set(0, 0);
            palmDetected = false;
            trackRectView.setDrawRect(0, 0, 0, 0);
            trackRectView.setScaledRect(0, 0, 0, 0);
            Log.e("NewControlActivity", "onTrakePalmCbk: " + type + "  手掌目标丢失");
        } else if (type == 300) {
            // followState 2 stops the loop's 1500 ms timeout from dropping the target.
            followState = 2;
            clearPalmSamples();
            palmOffset.set(0, 0);
            trackRectView.reset();
            Log.d("NewControlActivity", "行人跟随开始");
        } else if (type == 301) {
            lastFollowTime = System.currentTimeMillis();
            // The follow box feeds the same sample ring as palm boxes; averagePalmPosition smooths
            // either kind.
            sampleIndex = (sampleIndex + 1) % palmSamples.length;
            palmSamples[sampleIndex].x = -0.5f + (pos.left + pos.width) / 2;
            palmSamples[sampleIndex].y = 0.5f - (pos.top + pos.height) / 2;
            PointF c = averagePalmPosition();
            trackRectView.setDrawRect(pos.left, pos.top, pos.width, pos.height);
            float w2 = Math.abs(pos.left - pos.width) / 2;
            float h2 = Math.abs(pos.top - pos.height) / 2;
            trackRectView.setScaledRect(0.5f + c.x - w2, 0.5f - c.y - h2, 0.5f + c.x + w2, 0.5f - c.y + h2);
            palmOffset.set(c);
            following = true;
            followState = 2;
            Log.d("NewControlActivity", String.format(Locale.ENGLISH, "行人跟随中 [%5.2f %5.2f]", palmOffset.x, palmOffset.y));
        } else if (type == 302) {
            following = false;
            followState = 0;
            clearPalmSamples();
            palmOffset.set(0, 0);
            trackRectView.reset();

            runOnUiThread(new Runnable() {
                public void run() {
                    CommonUtils.showToast(NewControlActivity.this,
                            getString(R.string.lossFollowing));
                }
            });
        } else if (type == 303) {
            following = false;
            followState = 0;
            clearPalmSamples();
            // Only the 303 path tells the device to stop person tracking; 302 only clears local
            // state.
            device.stopPersonTrack();
            palmOffset.set(0, 0);
            trackRectView.reset();

            runOnUiThread(new Runnable() {
                public void run() {
                    CommonUtils.showToast(NewControlActivity.this,
                            getString(R.string.lossFollowfailed));
                }
            });
        }
    }


    // Handles type 0 text only, parsed as JSON. A device callback carrying the picture key
    // triggers takeSnapshot. Parse failures are printed and otherwise ignored.
    @Override
    public void onConfig(DeviceBase device, int type, String text) {
        if ((0 == type) && !TextUtils.isEmpty(text)) {
            Log.d("NewControlActivity", "onFldSdkCmdCbk: " + type + "  " + text);
            try {
                JSONObject json = new JSONObject(text);

                // cmd is -1 when the command key is absent.
                int cmd = json.has(lxPro.lxCmd.keyCmd()) ? json.getInt(lxPro.lxCmd.keyCmd()) : -1;
                if (cmd == lxPro.lgDevCbk.getKId()) {
                    if (json.has(lxPro.lgDevCbk.keyDevCbkPic())) {
                        int result = json.getInt(lxPro.lgDevCbk.keyDevCbkPic());
                        takeSnapshot();
                    }

                    if (json.has(lxPro.lgDevCbk.keyDevCbkRec())) {
                        int state = json.getInt(lxPro.lgDevCbk.keyDevCbkRec());

                        // lastRecState starts at -1, so the first record report always applies,
                        // and later repeats of the same state leave the button alone.
                        if (lastRecState != state) {
                            lastRecState = state;
                            ctrlView.setRecordBtnState(state == 1);
                        }
                    }
                } else {
                    int request = lxPro.lgStrSet.getKId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onData(DeviceBase d, byte[] data) {
    }

    @Override
    public void onRawData(DeviceBase d, byte[] data) {
        // Byte 0 selects the channel: 0 carries device key events and 1 carries text and the busy
        // report. A two-byte packet with 0x71 takes a snapshot, and one with 0x72 toggles the
        // record button.
        if (null == data || data.length < 1)
            return;

        if (data[0] == 0) {
            CommonUtils.dumpBytes("onUavSrlDataCbk", true, data, data.length);
            if (data.length == 2 && data[1] == 0x71) {
                Log.d("NewControlActivity", "MCU 拍照");
                takeSnapshot();
            } else if (data.length == 2 && data[1] == 0x72) {
                Log.d("NewControlActivity", "MCU 录像");
                ctrlView.setRecordBtnState(!ctrlView.getRecordBtnState());
            } else if (data.length <= 5) {

            } else if (data[1] == 0x66) {
                // This branch is reached only with more than five bytes, so data[5] exists. Modes
                // 4 and 2 act once, and any other mode resets both latches, so a held key does not
                // repeat its action.
                if (data.length > data[2]) {
                    byte mode = data[5];
                    switch (mode) {
                        case 4:
                            if (!recordPressed) {
                                recordPressed = true;
                                ctrlView.setRecordBtnState(!ctrlView.getRecordBtnState());
                            }
                            break;
                        case 2:
                            if (!pendingSnapshot) {
                                pendingSnapshot = true;
                                takeSnapshot();
                            }
                            break;
                        default:
                            pendingSnapshot = false;
                            recordPressed = false;
                            break;
                    }
                }
            }
        } else if (data[0] == 1) {
            if (data[1] == 0x65) {
                String portname = new String(data, 2, data.length - 2);
            } else if (data[1] == 0x67) {
                String about = new String(data, 2, data.length - 2);
            } else if (data[1] == 0x69) {
                // The busy label is hidden again only when onStateChanged sees a completed
                // connection.
                devBusyText.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onExit(lxBasicView view) {
        // The record button is reset before playback stops; onPause then runs its own cleanup.
        ctrlView.setRecordBtnState(false);
        device.stopPlay();
        finish();
    }

    @Override
    public void onSnapshot(lxBasicView view) {
        takeSnapshot();
    }

    @Override
    public boolean onRecord(lxBasicView view, boolean checked) {
        // Returns the resulting button state: a failed start or any exception gives false and
        // shows the enable-failed toast.
        try {
            if (checked) {
                checked = startRecording();
            } else {
                stopRecording();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.showToast(this, getString(R.string.enableFail));
            checked = false;
        }

        return checked;
    }

    @Override
    public void onFiles(lxBasicView view) {
        // Leaving for the file list resets the record button first.
        ctrlView.setRecordBtnState(false);
        startActivity(new Intent(this, FilesActivity.class));
    }

    @Override
    public void onGyro(lxBasicView view, boolean checked) {
        // The gyro button both locks the screen orientation and, through onAccelerate, drives the
        // tilt path.
        setOrientationLocked(checked);
    }

    @Override
    public void onMirror(lxBasicView view, boolean checked) {
        updateMirrorState(checked);
    }

    // mvView's split mode follows the VR switch, and onReturn reads it back to set the VR button.
    @Override
    public void onVr3d(lxBasicView view, boolean checked) {
        if (null != glView) {
            glView.setVr3d(checked);
            mvView.setSplit(checked ? 1 : 0);
        }
    }

    @Override
    public boolean onSwitchCamera(lxBasicView view, boolean checked) {
        return switchCamera(checked);
    }

    // Returns the device's answer as the button state. The tracking rect shows only when tracking
    // was switched on successfully, and zoom is then reset to 1 in both glView and ctrlView.
    @Override
    public boolean onHandFlow(lxBasicView view, boolean checked) {
        boolean success = device.setPalmTracking(checked);
        handFlowActive = success && checked;

        trackRectView.setVisibility(handFlowActive ? View.VISIBLE : View.GONE);

        if (handFlowActive) {
            glView.setScale(1.0f);
            glView.requestRender();
            ctrlView.setDisplayScale(1.0f, 0);
        }

        if (success) {
            Log.w("NewControlActivity", "HandFlow : " + (handFlowActive ? "开始 检测跟随" : "停止 检测跟随"));
        }

        return success;
    }

    // Returns false in both cases. Turning on shows the safe-distance dialog and resets zoom, and
    // the target is then picked by tapping trackRectView, which calls onRectSelected. Turning off
    // clears all follow state and stops device tracking.
    @Override
    public boolean onPersonFlow(lxBasicView view, boolean checked) {
        rectSelectEnabled = checked;

        trackRectView.setVisibility(rectSelectEnabled ? View.VISIBLE : View.GONE);

        if (checked) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.lossFollowSafeDistance));
            builder.setNegativeButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            CommonUtils.showToast(NewControlActivity.this,
                                    getString(R.string.lossFollowSelectTheTarget));
                        }
                    });

            builder.create().show();

            glView.setScale(1.0f);
            glView.requestRender();
            ctrlView.setDisplayScale(1.0f, 0);
        } else {
            followState = 0;
            following = false;
            device.stopPersonTrack();
            trackRectView.reset();

            clearPalmSamples();
            Log.i("NewControlActivity", "人形跟随已停止");
        }

        return false;
    }

    // Zoom from ctrlView goes straight to glView; glView reports its own pinch changes back
    // through lxEglViewScaleChangeCbk.
    @Override
    public void onZoom(lxBasicView view, float scale) {
        if (null == glView) return;
        glView.setScale(scale);
        glView.requestRender();
        Log.i("NewControlActivity", "lxCtrlViewSclChangeCbk: " + scale);
    }

    // Shifts mvView and ctrlView by one mvView width over 200 ms; onReturn runs the opposite pair.
    @Override
    public void onMv(lxBasicView view) {
        Log.i("NewControlActivity", "lxCtrlViewMvBtnClick: ");
        animateTranslation(-mvView.getWidth(), 0, 200, mvView);
        animateTranslation(mvView.getWidth(), 0, 200, ctrlView);
    }

    @Override
    public void onReturn(lxMvView view) {
        int type = mvView.getSplit();
        ctrlView.setVr3DBtnSel(type == 1);

        animateTranslation(mvView.getWidth(), 0, 200, mvView);
        animateTranslation(-mvView.getWidth(), 0, 200, ctrlView);
    }

    private void animateTranslation(float startX, float endX, long duration, View container) {
        AnimUtil.translate(0, startX, 0, endX, duration, container, null, null);
    }
    //////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void lxEglViewScaleChangeCbk(lxEglView eglView, int state) {
        // Pinch zoom inside glView is copied to ctrlView's scale display, together with the
        // gesture state.
        Log.d("NewControlActivity", "lxEglViewScaleChangeCbk: " + eglView.getScale());
        ctrlView.setDisplayScale(eglView.getScale(), state);
    }

    // Acts only while the gyro button is on. Readings are negated at rotation 270 so both
    // landscape sides tilt the same way; values within 1 of zero become 0 and the rest are scaled
    // by 10 around a centre of 50. For example, fz 2.5 gives 50 - (-25) = 75, and fx 3 gives 50 -
    // 30 = 20.
    @Override
    public void onAccelerate(float fx, float fz) {
        if (null != ctrlView && ctrlView.getGyoBtnState()) {
            WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
            int rotation = manager.getDefaultDisplay().getRotation();
            if (rotation == Surface.ROTATION_270) {
                fx = -fx;
                fz = -fz;
            }

            Log.d("NewControlActivity", String.format(Locale.ENGLISH, "onAccelerateCallback 0: %3d %4.1f %4.1f  主线程:%b",
                    rotation, fx, fz, CommonUtils.isMainThread()));

            // 小于 1 的抖动忽略
            if (fz < 1.0f && fz > -1.0f) fz = 0.0f;
            fz = -fz * 10;

            if (fx < 1.0f && fx > -1.0f) fx = 0.0f;
            fx = fx * 10;

            Log.d("NewControlActivity", String.format(Locale.ENGLISH, "onAccelerateCallback 1: %4.1f %4.1f %4.1f", 50.0f, fz, fx));
            ctrlView.setPathPercent(50f - fz, 50f - fx);
        }

    }

    // Starts a new thread per frame and stores the top class, 0 for none, in a ring of
    // gestureWindow slots. Once the last slot is reached, enough class 2 hits toggle recording,
    // otherwise enough class 3 hits take a snapshot, and the history is cleared. msgGestureReady
    // then follows after 2000, 1000 or 300 ms.
    private void detectGestures(Frame frame, int width, int height, int id) {
        if (null == frame || width <= 0 || height <= 0 || gestureDetector == null) return;
        final int prevFrameId = frameId;
        frameId = id;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<lxGesture.lxBox> result = null;
                if (frame instanceof PixelFrame) {
                    result = gestureDetector.Detect(frame.getPixels(), width, height, frame.getType() == 1);
                } else if (frame instanceof ByteFrame) {
                    result = gestureDetector.Detect(frame.getBytes(), width, height);
                }

                // The index advances before the write, so after a clear the first result lands in
                // slot 1. With a window of 4, evaluation happens after the writes to slots 1, 2
                // and 3.
                gestureIndex = (gestureIndex + 1) % Math.min(gestureWindow, gestureHistory.length);

                if (null != result && result.size() > 0) {
                    gestureHistory[gestureIndex] = result.get(0).classname;
                } else {
                    gestureHistory[gestureIndex] = 0;
                }

                // Frames with a short side of 720 or more need 2 hits, and smaller frames need 1.
                // Both limits get the same value, so the WiFi and other paths in countGestureHits
                // agree.
                boolean high = Math.min(width, height) >= 720;
                minHitsLow = high ? 2 : 1;
                minHitsHigh = high ? 2 : 1;

                long delay = 0;
                if (gestureIndex >= Math.min(gestureWindow, gestureHistory.length) - 1) {
                    if (countGestureHits(2)) {
                        delay = 2000;
                        Log.d("NewControlActivity", String.format(Locale.ENGLISH, "执行手势[%d]: 手掌", gestureWindow));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ctrlView.setRecordBtnState(glView.getRecState() == 0);
                            }
                        });
                    } else if (countGestureHits(3)) {
                        delay = 1000;

                        Log.d("NewControlActivity", String.format(Locale.ENGLISH, "执行手势[%d]: YES", gestureWindow));

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                takeSnapshot();
                            }
                        });
                    }

                    clearGestureHistory();
                }

                if (delay > 0) {
                    messageHandler.sendEmptyMessageDelayed(msgGestureReady, delay);
                } else {
                    messageHandler.sendEmptyMessageDelayed(msgGestureReady, 300);
                }
            }
        }).start();
    }

    private PollingThread workerThread = null;

    // Sleeps 5 ms per pass until running is cleared or the sleep is interrupted.
    static class PollingThread extends Thread {
        public boolean running;

        @Override
        public void run() {
            while (running) {
                try {
                    Thread.sleep(5);
                } catch (Exception error) {
                    break;
                }
                long timer = System.currentTimeMillis();
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////

    Handler messageHandler = new Handler() {
        // The handler binds to the looper of the thread that builds the activity, the main thread,
        // so gestureReady is set there even when detection threads post the message.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // msgGestureReady (200) is the only message handled, and it reopens gesture detection.
            if (msg.what == msgGestureReady) {
                gestureReady = true;
            }
        }
    };


    // Resets the index to 0 and zeroes all 10 slots, including those beyond gestureWindow.
    private void clearGestureHistory() {
        gestureIndex = 0;
        for (int i = 0; i < gestureHistory.length; i++) {
            gestureHistory[i] = 0;
        }
    }

    // Counts matches only in the first min(gestureWindow, 10) slots, which is 4 here. WiFi devices
    // use minHitsLow and others use minHitsHigh, and at least one hit is always required.
    private boolean countGestureHits(int type) {
        int count = 0;
        for (int i = 0; i < Math.min(gestureWindow, gestureHistory.length); i++) {
            if (gestureHistory[i] == type) {
                ++count;
            }
        }
        int minHits = device.isWifiType() ? minHitsLow : minHitsHigh;
        return count >= Math.max(minHits, 1);
    }

    private static Toast toast;
    private final boolean isReady = false;
    // Idle packets still to send while the on/off button is off; resetCountdown sets it back to
    // 10.
    private int countdown = 10;
    // Latch for onRawData mode 4, set when recording is toggled and cleared by any other mode.
    private boolean recordPressed;
    // True once a packet has been sent since the last zero packet, so the UAV zero packet goes out
    // only once per off period.
    private boolean sendPending = true;
    // Size of the picture as displayed, after any rotation swap; it drives snapshot, recording and
    // narrow-frame sizing.
    private final PointF frameSize = new PointF(640, 480);
    private Bitmap frameBitmap = null;
    private AccelerationSensor accelSensor;
    private boolean rectSelectEnabled = false;
    // 0 idle, 1 target tapped and awaiting confirmation, 2 following confirmed by onFrameMeta.
    private int followState = 0;
    private boolean following = false;
    // Hysteresis state for the elevator axis while following; see the thresholds in
    // sendControlFrame.
    private boolean yAxisLocked = false;
    private long lastFollowTime = 0;
    private boolean palmDetected = false;
    // Smoothed offset of the tracked box from frame centre, with x to the right and y upward, used
    // for both palm and follow control.
    private final PointF palmOffset = new PointF(0, 0);
    // Four-slot ring of recent box centres; sampleIndex advances before each write, and a zeroed
    // slot counts as empty.
    private final PointF[] palmSamples = new PointF[]{
            new PointF(), new PointF(), new PointF(), new PointF()
    };
    private int sampleIndex = 0;
    private long lastPalmTime = 0;
    // Last record state reported through onConfig; -1 forces the first report to apply.
    private int lastRecState = -1;
    // Latch for onRawData mode 2, set when a snapshot is taken and cleared by any other mode.
    private boolean pendingSnapshot;
    private boolean handFlowActive = false;
    private PointF touchPoint = null;
    private int snapshotCount = 0;
    // True lets onFrame start one detection; it is cleared when detection starts and restored by
    // msgGestureReady.
    private boolean gestureReady = true;
    private int frameId = 0;
    private int gestureIndex = 0;
    // Slots used per gesture evaluation, capped at the length of gestureHistory, which is 10.
    private int gestureWindow = 4;

    private int[] gestureHistory = new int[10];
    // Minimum gesture hits for WiFi devices; detectGestures rewrites both limits for each frame
    // from its size.
    private int minHitsLow = 2;
    private int minHitsHigh = 2;
}
