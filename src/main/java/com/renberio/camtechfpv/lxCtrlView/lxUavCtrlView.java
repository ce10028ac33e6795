/*
 * Builds a UAV control overlay entirely in code: two joystick sliders, a path-drawing surface, a
 * vertical zoom slider and two groups of image buttons, all sized from the view height once layout
 * params arrive. Clicks go through onClick to the setter methods, which update each button's
 * selection, enable or disable modes that conflict, and report changes through the inherited
 * callback. The owner reads the current control state through the getters. A background thread
 * ticks every 5 ms and posts checks to the UI thread that auto-release the stop, roll and
 * gyro-check buttons and end the short up/down pulse, until refresh() stops it.
 */
package com.renberio.camtechfpv.lxCtrlView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lcfld.nehemehawk.R;
import com.renberio.camtechfpv.myview.lxBtn;
import com.renberio.camtechfpv.myview.lxHraeSlider;
import com.renberio.camtechfpv.myview.lxPathView;
import com.renberio.camtechfpv.myview.lxSclSlider;

import unnamed.AnimUtil;
import unnamed.CommonUtils;
import unnamed.PreferenceUtils;

public class lxUavCtrlView extends lxBasicView implements View.OnClickListener, lxHraeSlider.SliderListener, lxPathView.OnPositionChangeListener, lxSclSlider.OnSliderChangeListener {



    /**
     * 0 means no roll direction, ±1 the X sign and ±2 the Y sign, as set in onSliderEvent.
     */
    private int xyRollFlag;
    /**
     * Set by each up/down click and cleared by the polling thread about 1.2 s later, so
     * getUpBtnState and getDownBtnState report a short pulse rather than the button's selection.
     */
    private boolean upDownFlag;

    /**
     * Volatile because the UI thread writes it in refresh() while the polling thread reads it in
     * its loop condition.
     */
    private volatile int threadState;
    /**
     * Always 0, 1 or 2 after setSpeedLevel, indexing the 30, 60 and 100 speed icons.
     */
    private int speedIndex;
    /**
     * Scaled path offset produced by onPositionChanged and read through getPathPercentX/Y; reset
     * to zero whenever path mode or flight mode changes.
     */
    private final PointF pathPercent = new PointF(0.0f, 0.0f);

    private lxSclSlider sclSlider;
    private TextView recordText;
    private FrameLayout mainLayer;
    private FrameLayout sclLayer;
    private lxPathView pathView;
    private Context context = null;
    private lxBtn exitBtn;
    private lxBtn swCamBtn;
    private lxBtn folderBtn;
    private lxBtn upDownBtn;
    private lxBtn moreBtn;
    private lxBtn speedBtn;
    private lxBtn recordBtn;
    private lxBtn screenshotBtn;
    private lxBtn onoffBtn;
    private lxBtn stopBtn;
    private lxBtn rollBtn;
    private lxBtn mvBtn;
    private FrameLayout moreLayer;
    private lxBtn personFlowBtn;
    private lxBtn handFlowBtn;
    private lxBtn pathBtn;
    private lxBtn vr3DBtn;
    private lxBtn mirrorBtn;
    private lxBtn gyoBtn;
    private lxBtn gyoCheckBtn;
    private lxBtn headlessBtn;
    private lxBtn sclBtn;
    private lxBtn gestureBtn;
    private lxHraeSlider eaSlider;
    private lxHraeSlider trSlider;
    /**
     * Pixel size taken directly from the last layout params; every layout method scales from these
     * values.
     */
    private float viewWidth = 0.0f;
    private float viewHeight = 0.0f;
    /**
     * Subtracted from the height available to the joystick sliders in setCtrlUdrlRLmode.
     */
    private float bottomInset = 0.0f;
    private float sliderAreaW = 0.0f;
    private float sliderAreaH = 0.0f;

    public lxUavCtrlView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxUavCtrlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxUavCtrlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    /**
     * Stays false until init has created every child, so a setLayoutParams call that arrives
     * earlier only records the size and does not touch views that do not exist yet.
     */
    boolean laidOut;
    /**
     * Creates the children before anything else, because setOnoffBtnState and the layout code work
     * on the buttons and layers.
     */
    private void init(Context context) {
        this.context = context;
        setBackgroundColor(Color.TRANSPARENT);
        createMainButtons();
        createRecordText();
        createMoreButtons();
        setOnoffBtnState(true);

        // Single-element arrays act as mutable timestamps that the anonymous runnables can update,
        // since captured locals must be effectively final; each one holds when its button was last
        // seen unselected.
        final long[] stopTimesRef = {0};
        final long[] shortTimes = {0};
        final long[] longTimes = {0};
        final long[] gyoCheckTimes = {0};
        // Polls every 5 ms and releases held buttons once their hold time has passed
        threadState = 1;
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Time of the last tick while upDownFlag was false, so it marks roughly when the
                // pulse started.
                long lastMs = 0;
                // threadState is set to 1 before the start and stays 1 while polling. refresh()
                // moves it to 2, which ends the loop. It is reset to 0 on exit, so later refresh()
                // calls do nothing and the thread is not restarted.
                while (threadState == 1) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        break;
                    }

                    final long now = System.currentTimeMillis();
                    // The pulse ends on the first tick more than 1200 ms after it was raised;
                    // while the flag is false lastMs just follows the clock.
                    if (upDownFlag) {
                        if (now - lastMs > 1200) {
                            upDownFlag = false;
                        }
                    } else {
                        lastMs = now;
                    }

                    // The button checks run through post so selection changes happen on the UI
                    // thread; the worker thread only measures time and handles the flag.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // A selected stop button is released after being held for more than
                            // 1200 ms.
                            checkHoldTimeout(stopBtn, stopTimesRef, 1200);
                            // Once a roll direction is chosen, the long timer is pinned to now and
                            // the short 500 ms timeout applies, counted from the last tick with no
                            // direction. Without a direction the short timer is pinned instead, so
                            // the roll button drops after 3000 ms. Example: direction picked 100
                            // ms after selecting roll gives release at about 600 ms.
                            if (xyRollFlag != 0) {
                                longTimes[0] = now;
                                checkHoldTimeout(rollBtn, shortTimes, 500);
                            } else {
                                shortTimes[0] = now;
                            }
                            // Cannot fire while a direction is set, because longTimes was just
                            // refreshed above in that case.
                            checkHoldTimeout(rollBtn, longTimes, 3000);
                            checkHoldTimeout(gyoCheckBtn, gyoCheckTimes, 1200);
                        }
                    });
                }

                // Reached after refresh() sets 2 or after an interrupt; 0 marks the thread as
                // gone.
                threadState = 0;
                Log.d("lxUavCtrlView", "退出线程 onThread:" + "lxFldCtrlView");
            }

        }).start();

        setGestureBtnState(false);

        // Set last so that layout in setLayoutParams only runs against fully built children.
        laidOut = true;
    }

    /**
     * Releases btn once it has stayed selected for longer than timeoutMs; any check that finds it
     * unselected restarts the clock. Example: selected at t=0 with a 1200 ms timeout, released on
     * the first check after t=1200.
     */
    private void checkHoldTimeout(lxBtn btn, long[] timeRef, long timeoutMs) {
        if (btn == null || timeRef == null || timeRef == null) return;
        long now = System.currentTimeMillis();
        if (btn.getSel()) {
            if (now - timeRef[0] > timeoutMs) {
                releaseBtn(btn);
            }
        } else {
            timeRef[0] = now;
        }
    }

    /**
     * Shared release path used by the hold timeouts, so clearing a button and resetting roll
     * direction stay together.
     */
    private void releaseBtn(lxBtn btn) {
        if (btn == null) {
            return;
        }
        // Clearing xyRollFlag lets the next roll selection pick a new direction, since
        // onSliderEvent only chooses while the flag is 0.
        if (btn == rollBtn) {
            xyRollFlag = 0;
        }
        btn.setSel(false);
    }

    /**
     * Creation order sets the z-order: the zoom slider is added first, below the main layer, and
     * the sticks and path view sit inside sclLayer so they can be hidden or moved as one group.
     */
    private void createMainButtons() {
        sclSlider = createSclSlider(context, this);
        sclSlider.listener = this;
        sclSlider.setVisibility(GONE);
        // mainLayer fills the view, and sclLayer nested in it carries the path view and both
        // joysticks.
        mainLayer = createLayer(context, this, 0);
        sclLayer = createLayer(context, mainLayer, 0);
        pathView = createPathView(context, sclLayer, this);
        trSlider = createJoystickSlider(context, sclLayer, 0, 100, this);
        trSlider.setAlpha(0.6f);
        eaSlider = createJoystickSlider(context, sclLayer, 0, 100, this);
        eaSlider.setAlpha(0.6f);
        exitBtn = createButton(context, mainLayer, false, this, R.drawable.btn_exit, R.drawable.btn_exit_pre);
        swCamBtn = createButton(context, mainLayer, true, this, R.drawable.btn_qiehuan, R.drawable.btn_qiehuan_pre);
        folderBtn = createButton(context, mainLayer, false, this, R.drawable.btn_folder, R.drawable.btn_folder_pre);
        upDownBtn = createButton(context, mainLayer, true, this, R.drawable.btn_rising, R.drawable.btn_landing);
        moreBtn = createButton(context, mainLayer, true, this, R.drawable.btn_menu, R.drawable.btn_menu_pre);
        speedBtn = createButton(context, mainLayer, false, this, R.drawable.btn_speed_30, R.drawable.btn_speed_30);
        screenshotBtn = createButton(context, mainLayer, false, this, R.drawable.btn_screenshots, R.drawable.btn_screenshots_pre);
        recordBtn = createButton(context, mainLayer, true, this, R.drawable.btn_video, R.drawable.btn_video_pre);
        onoffBtn = createButton(context, mainLayer, true, this, R.drawable.btn_flight_mode, R.drawable.btn_flight_mode_pre);
        stopBtn = createButton(context, mainLayer, true, this, R.drawable.btn_stop, R.drawable.btn_stop_pre);
        rollBtn = createButton(context, mainLayer, true, this, R.drawable.roll360_nor, R.drawable.roll360_sel);
        mvBtn  = createButton(context, mainLayer, false, this, R.drawable.btn_mv,R.drawable.btn_mv_pre);

        // The path view appears only while path mode is on; mvBtn is created but starts hidden.
        pathView.setVisibility(GONE);
        mvBtn.setVisibility(GONE);
    }

    /**
     * Recording timer label, shown only while recording and reset to 00:00 each time the record
     * state is set.
     */
    private void createRecordText() {
        recordText = new TextView(context);
        recordText.setText("00:00");
        recordText.setTextColor(Color.RED);
        recordText.setVisibility(GONE);
        addView(recordText);
    }

    /**
     * Second-row buttons live in moreLayer, which moreBtn shows or hides as one unit.
     */
    private void createMoreButtons() {
        moreLayer = createLayer(context, this, 0);
        handFlowBtn = createButton(context, moreLayer, true, this, R.drawable.bg_palm, R.drawable.bg_palm_pre);
        pathBtn = createButton(context, moreLayer, true, this, R.drawable.bg_trail, R.drawable.bg_trail_pre);
        vr3DBtn = createButton(context, moreLayer, true, this, R.drawable.btn_vr, R.drawable.btn_vr_pre);
        mirrorBtn = createButton(context, moreLayer, true, this, R.drawable.btn_rev, R.drawable.btn_rev_pre);
        gyoBtn = createButton(context, moreLayer, true, this, R.drawable.btn_inverted_image, R.drawable.btn_inverted_imagepre);
        gyoCheckBtn = createButton(context, moreLayer, true, this, R.drawable.btn_gyocheck, R.drawable.btn_gyocheck_pre);
        headlessBtn = createButton(context, moreLayer, true, this, R.drawable.btn_headless_mode, R.drawable.btn_headless_mode_pre);
        personFlowBtn = createButton(context, moreLayer, true, this, R.drawable.bg_body, R.drawable.bg_body_press);
        sclBtn = createButton(context, moreLayer, true, this, R.drawable.btn_scl, R.drawable.btn_scl_pre);
        gestureBtn = createButton(context, moreLayer, true, this, R.drawable.btn_gesture, R.drawable.btn_gesture_pre);
        moreLayer.setVisibility(GONE);
    }

    /**
     * Width and height are used as pixel sizes, so the params need explicit dimensions. Each call
     * re-lays out every child and reloads the stick settings.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        viewWidth = params.width;
        viewHeight = params.height;
        if (!laidOut) {
            return;
        }
        // Display rotation is read here and passed on for the side-button layout.
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        layoutRecordText();
        layoutMainButtons();
        layoutSideButtons(rotation);
        // Runs after the button layout because it positions the joysticks from the stored view
        // size.
        loadUserSettings();
    }

    /**
     * Places the timer just right of the exit button and centres it vertically on it. Example with
     * height 1080: margin 21.6, button 108, text box 189 by 54 at x 151.2, y 48.6, text size 37.8
     * px.
     */
    private void layoutRecordText() {
        float h = viewHeight;
        float margin = h * 0.02f;
        float recordSize = Math.min(0.10f * h, 120);
        float textW = h * 0.05f * 3.5f;
        float textH = h * 0.05f;

        CommonUtils.setViewLayout(margin + recordSize + margin, margin + (recordSize - textH) / 2, textW, textH, recordText);
        recordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textH * 0.7f);
    }

    /**
     * All sizes derive from the height: buttons are 10% of it capped at 120 px, margins 2%.
     * Example with height 1080: button 108, margin 21.6, row step 162, so the side rows sit at y
     * 183.6, 345.6, 507.6 and 669.6.
     */
    private void layoutMainButtons() {
        float width = viewWidth;
        float height = viewHeight;
        float btnSize = Math.min(0.10f * height, 120);
        float margin = 0.02f * height;
        float sclW = 0.6f * height;
        // The zoom slider is laid out horizontally and then rotated 270 degrees about its centre,
        // so it stands vertically with its centre at width − 3·margin − 1.5·button, just left of
        // the right button column.
        CommonUtils.setViewLayout(width - 3 * margin - btnSize - sclW / 2 - btnSize / 2, (height - btnSize) / 2, sclW, btnSize, sclSlider);
        sclSlider.setRotation(270);
        CommonUtils.setViewLayout(0, 0, viewWidth, viewHeight, mainLayer);
        CommonUtils.setViewLayout(0, 0, viewWidth, viewHeight, sclLayer);
        CommonUtils.setViewLayout(0, 0, viewWidth, viewHeight, pathView);
        CommonUtils.setViewLayout(margin, margin, btnSize, btnSize, exitBtn);

        // Row spacing is one button plus 2.5 margins; the left and right columns share these rows
        // below the top corner buttons.
        float step = 2.5f * margin + btnSize;
        float y1 = margin + step;
        float y2 = y1 + step;
        float y3 = y2 + step;
        float y4 = y3 + step;

        CommonUtils.setViewLayout(0 + margin, y1, btnSize, btnSize, swCamBtn);
        CommonUtils.setViewLayout(0 + margin, y2, btnSize, btnSize, folderBtn);
        CommonUtils.setViewLayout(margin, height - margin - btnSize, btnSize, btnSize, upDownBtn);
        CommonUtils.setViewLayout(width - margin - btnSize, margin, btnSize, btnSize, moreBtn);

        float cx = width - margin - btnSize - 0;
        CommonUtils.setViewLayout(cx, y1, btnSize, btnSize, speedBtn);
        CommonUtils.setViewLayout(cx, y2, btnSize, btnSize, screenshotBtn);
        CommonUtils.setViewLayout(cx, y3, btnSize, btnSize, recordBtn);
        CommonUtils.setViewLayout(cx, y4, btnSize, btnSize, rollBtn);
        CommonUtils.setViewLayout(width - margin - btnSize, height - margin - btnSize, btnSize, btnSize, onoffBtn);
        // The stop button is centred horizontally and pushed down so only 0.9 of its height above
        // the bottom edge is inside the view.
        CommonUtils.setViewLayout((width - btnSize) / 2, height - 0.9f * btnSize, btnSize, btnSize, stopBtn);
    }

    /**
     * Sizes the more-panel from how many optional buttons are visible, right-aligns it just left
     * of moreBtn, and places its buttons left to right one button plus one margin apart, starting
     * with gestureBtn at x 0.
     */
    private void layoutSideButtons(int rotation) {
        float width = viewWidth;
        float height = viewHeight;
        float margin = 0.02f * height;
        float btnSize = Math.min(0.1f * height, 120);
        // Starts at 8, becomes 9 when sclBtn is visible and adds one more when gestureBtn is
        // visible, giving at most 10.
        int count = 8;
        if (sclBtn.getVisibility() != GONE)
            count = 9;
        if (gestureBtn.getVisibility() != GONE)
            count++;
        // Example with button 108, margin 21.6 and count 10: panel width 1080 + 9 × 21.6 = 1274.4,
        // so its left edge is at width − 1425.6 and it ends 151.2 px from the right edge.
        float panelW = count * btnSize + 1 * margin * (count - 1);
        CommonUtils.setViewLayout(width - btnSize - 1 * margin - panelW - margin, margin, panelW, btnSize, moreLayer);
        CommonUtils.setViewLayout(0, 0, btnSize, btnSize, gestureBtn);
        float bx = 0;
        bx += btnSize + margin;
        CommonUtils.setViewLayout(bx, 0, btnSize, btnSize, sclBtn);
        bx += btnSize + margin;
        CommonUtils.setViewLayout(bx, 0, btnSize, btnSize, handFlowBtn);
        bx += btnSize + margin;
        CommonUtils.setViewLayout(bx, 0, btnSize, btnSize, personFlowBtn);
        bx += btnSize + margin;
        CommonUtils.setViewLayout(bx, 0, btnSize, btnSize, pathBtn);
        bx += btnSize + margin;
        CommonUtils.setViewLayout(bx, 0, btnSize, btnSize, vr3DBtn);
        bx += btnSize + margin;
        CommonUtils.setViewLayout(bx, 0, btnSize, btnSize, mirrorBtn);
        bx += btnSize + margin;
        CommonUtils.setViewLayout(bx, 0, btnSize, btnSize, gyoBtn);
        bx += btnSize + margin;
        CommonUtils.setViewLayout(bx, 0, btnSize, btnSize, gyoCheckBtn);
        bx += btnSize + margin;
        CommonUtils.setViewLayout(bx, 0, btnSize, btnSize, headlessBtn);
    }

    /**
     * Reads the stick settings: the right/left hand flag picks which side each joystick takes, and
     * the UdrlMode flag hides both sticks. Both default to false.
     */
    private void loadUserSettings() {
        boolean autoSave = (Boolean) PreferenceUtils.getPreference(context, "UserDataAudoSave", true);
        float elev = (Float) PreferenceUtils.getPreference(context, "UserDataELEVTun", 32.0f);
        float aile = (Float) PreferenceUtils.getPreference(context, "UserDataAILETun", 32.0f);
        float rudd = (Float) PreferenceUtils.getPreference(context, "UserDataRUDDTun", 32.0f);
        boolean rlHand = (Boolean) PreferenceUtils.getPreference(context, "UserDataRLHand", false);
        boolean udrlMode = (Boolean) PreferenceUtils.getPreference(context, "UserDataUdrlMode", false);

        setCtrlUdrlRLmode(rlHand);
        trSlider.setbHidden(udrlMode);
        eaSlider.setbHidden(udrlMode);
    }

    /**
     * Stops the polling thread by moving state 1 to 2. A thread that has already exited (0) or is
     * already stopping (2) is left as is.
     */
    @Override
    public void refresh() {
        if (threadState == 0) {
            return;
        }
        if (threadState == 1) {
            threadState = 2;
        }
    }

    @Override
    public lxCtrlView.ViewType getViewType() {
        return lxCtrlView.ViewType.elxCtrlViewTypeUav;
    }

    /**
     * Splits the area into two halves, each the full height less bottomInset. Because each slider
     * is exactly half the width, the centring offsets come out 0. Example width 1920: eaSlider at
     * x 0 and trSlider at x 960 when rlHand is true, the reverse when false. All four edge flags
     * are enabled in both modes.
     */
    @Override
    public void setCtrlUdrlRLmode(boolean rlHand) {
        float areaWidth = viewWidth;
        float areaHeight = viewHeight - bottomInset;
        sliderAreaW = viewWidth;
        sliderAreaH = areaHeight;
        float sliderW = sliderAreaW / 2;
        float sliderH = sliderAreaH;
        Log.d("lxUavCtrlView", "setCtrlUdrlRLmode: " + rlHand);
        if (rlHand) {
            float right = 0 + areaWidth / 2;
            CommonUtils.setViewLayout((areaWidth / 2 - sliderW) / 2, (areaHeight - sliderH) / 2, sliderW, sliderH, eaSlider);
            CommonUtils.setViewLayout(right + (areaWidth / 2 - sliderW) / 2, (areaHeight - sliderH) / 2, sliderW, sliderH, trSlider);
            eaSlider.setEnMg(new lxHraeSlider.EdgeFlags(true, true, true, true));
            trSlider.setEnMg(new lxHraeSlider.EdgeFlags(true, true, true, true));
        } else {
            float right = 0 + areaWidth / 2;
            float left = 0 + (areaWidth / 2 - sliderW) / 2;
            CommonUtils.setViewLayout(left, (areaHeight - sliderH) / 2, sliderW, sliderH, trSlider);
            CommonUtils.setViewLayout(right + left, (areaHeight - sliderH) / 2, sliderW, sliderH, eaSlider);
            trSlider.setEnMg(new lxHraeSlider.EdgeFlags(true, true, true, true));
            eaSlider.setEnMg(new lxHraeSlider.EdgeFlags(true, true, true, true));
        }
    }

    @Override
    public void setDeviceOrientation(int rotation) {
        layoutSideButtons(rotation);
    }

    @Override
    public void setRecordText(String text) {
        recordText.setText(text);
    }

    @Override
    public void setPathPercent(float x, float y) {
        eaSlider.setValue(x, y);
    }

    @Override
    public int getXyRollFlag() {
        return xyRollFlag;
    }

    @Override
    public void setRollBtnState(boolean roll) {
        rollBtn.setSel(roll);
    }

    @Override
    public void setUpBtnState(boolean up) {
        upDownBtn.setSel(false);
    }

    @Override
    public void setDownBtnState(boolean down) {
        upDownBtn.setSel(true);
    }

    @Override
    public void setStopBtnState(boolean stop) {
        stopBtn.setSel(stop);
    }

    /**
     * The callback may override the requested state, and its return value decides both the button
     * and whether the timer shows; without a callback the request is applied as given.
     */
    @Override
    public void setRecordBtnState(boolean record) {
        if (callback != null) {
            record = callback.onRecord(this, record);
        }
        recordBtn.setSel(record);
        recordText.setVisibility(record ? VISIBLE : GONE);
        recordText.setText("00:00");
    }

    /**
     * Negative indices become 0 and larger ones wrap modulo 3, so each click from 100 (index 2)
     * goes back to 30 (index 0). Only the icon changes; no callback is made.
     */
    public void setSpeedLevel(int nextIndex) {
        if (nextIndex < 0) {
            nextIndex = 0;
        }
        speedIndex = nextIndex % 3;
        int[] res = new int[]{R.drawable.btn_speed_30, R.drawable.btn_speed_60, R.drawable.btn_speed_100};
        speedBtn.setSelWithBgsAndMode(false, false, res[speedIndex], res[speedIndex]);
        Log.d("lxUavCtrlView", "onSpeedBtnState: " + speedIndex);

    }

    /**
     * Changes hand-follow only when a callback exists and accepts it. On success it hides the
     * stick layer while following and disables person follow, gesture and zoom, which conflict
     * with it. The result lets callers skip their side effects when the callback refuses.
     */
    private boolean applyHandFlow(boolean flow) {
        boolean ok = callback != null && callback.onHandFlow(this, flow);
        if (ok) {
            handFlowBtn.setSel(flow);
            sclLayer.setVisibility(flow ? INVISIBLE : VISIBLE);
            personFlowBtn.setEnable(!flow);
            gestureBtn.setEnable(!flow);
            sclBtn.setEnable(!flow);
        }
        return ok;
    }

    /**
     * Unlike applyHandFlow, this applies the state whatever the callback does with it, and it
     * disables hand follow instead of person follow.
     */
    private void applyPersonFlow(boolean flow) {
        if (callback != null) {
            callback.onPersonFlow(this, flow);
        }
        personFlowBtn.setSel(flow);
        sclLayer.setVisibility(flow ? INVISIBLE : VISIBLE);
        gestureBtn.setEnable(!flow);
        sclBtn.setEnable(!flow);
        handFlowBtn.setEnable(!flow);
    }

    /**
     * Gyro and path mode are cleared only when the callback accepted the change.
     */
    @Override
    public void setHandFlowBtnState(boolean state) {
        if (applyHandFlow(state)) {
            setGyoBtnState(false);
            setPathBtnState(false);
        }
        // Checks the button's resulting selection, so gesture and zoom are cleared whenever hand
        // follow ends up on, including when the callback refused the change.
        if (handFlowBtn.getSel()) {
            gestureBtn.setSel(false);
            setSclBtnState(false);
        }
        Log.d("lxUavCtrlView", "setHandFlowBtnState: " + state);

    }

    /**
     * Entering or leaving person follow always turns gyro and path mode off; gesture and zoom are
     * cleared only when turning it on.
     */
    @Override
    public void setPersonFlowBtnState(boolean state) {
        applyPersonFlow(state);
        setGyoBtnState(false);
        setPathBtnState(false);
        if (state) {
            gestureBtn.setSel(false);
            setSclBtnState(false);
        }
    }

    /**
     * Every call clears the drawn path and zeroes pathPercent, even when the state does not
     * change. The eaSlider is shown only while path mode is off and flight mode is on.
     */
    @Override
    public void setPathBtnState(boolean state) {
        pathBtn.setSel(state);
        pathView.setVisibility(state ? VISIBLE : GONE);
        pathView.clear();
        pathPercent.x = 0.0f;
        pathPercent.y = 0.0f;
        eaSlider.setVisibility(!pathBtn.getSel() && onoffBtn.getSel() ? VISIBLE : GONE);
    }

    /**
     * Shows the zoom slider while selected and moves sclLayer by its own height: down when
     * expanding, back to the top when collapsing.
     */
    public void setSclBtnState(boolean state) {
        sclBtn.setSel(state);
        sclSlider.setVisibility(sclBtn.getSel() ? VISIBLE : GONE);
        boolean expand = sclBtn.getSel();
        // Despite its name this is the layer height, and it is used as the vertical target offset.
        float offscreenX = sclLayer.getHeight();
        float curX = sclLayer.getLeft();
        float curY = sclLayer.getTop();
        // When the layer is not visible, it is placed at its final position immediately and no
        // animation runs.
        if (sclLayer.getVisibility() != VISIBLE) {
            CommonUtils.setViewLayout(0.0f, expand ? offscreenX : 0.0f, sclLayer.getWidth(), sclLayer.getHeight(), sclLayer);
            return;
        }
        // Offsets are computed relative to the layer's current left and top, so the horizontal
        // part only cancels any existing left offset, and the 200 ms move is vertical.
        AnimUtil.translate(0.0f - curX, 0.0f - curX, expand ? 0.0f - curY : offscreenX - curY, expand ? offscreenX - curY : 0.0f - curY, 200L, sclLayer,
                null, new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    // Only logs the layer's margins at the end; the listener does not change any
                    // state.
                    public void onAnimationEnd(Animation animation) {
                        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) sclLayer.getLayoutParams();
                        Log.d("lxUavCtrlView", "Animation End  : " + layoutParams1.leftMargin + "  " + layoutParams1.topMargin);
                    }
                });
    }

    /**
     * The gyro selection is copied into the eaSlider before it re-applies its position, and then
     * it is reported through onGyro.
     */
    @Override
    public void setGyoBtnState(boolean state) {
        gyoBtn.setSel(state);
        eaSlider.instantMove = state;
        eaSlider.clampAndApply();
        if (callback != null) {
            callback.onGyro(this, state);
        }
    }

    /**
     * Flight mode gates most controls. Turning it off hides the stick layer and disables the
     * movement and mode buttons; both directions end the follow modes, hide the roll button and
     * clear path data.
     */
    @Override
    public void setOnoffBtnState(boolean state) {
        onoffBtn.setSel(state);
        // Both follow modes are forced off. applyHandFlow changes nothing when there is no
        // callback or the callback refuses.
        applyPersonFlow(false);
        applyHandFlow(false);
        sclLayer.setVisibility(state ? VISIBLE : INVISIBLE);
        rollBtn.setVisibility(GONE);
        upDownBtn.setEnable(state);
        speedBtn.setEnable(state);
        stopBtn.setEnable(state);
        gyoBtn.setEnable(state);
        gyoCheckBtn.setEnable(state);
        headlessBtn.setEnable(state);
        personFlowBtn.setEnable(state);
        handFlowBtn.setEnable(state);
        pathBtn.setEnable(state);
        pathPercent.x = 0.0f;
        pathPercent.y = 0.0f;
        pathView.clear();
        // Turning gyro off here also reports the change through onGyro.
        setGyoBtnState(false);
    }

    @Override
    public void setMoreBtnState(boolean state) {
        moreBtn.setSel(state);
        moreLayer.setVisibility(state ? VISIBLE : GONE);
    }

    @Override
    public void setMirrorBtnState(boolean state) {
        mirrorBtn.setSel(state);
        if (callback != null) {
            callback.onMirror(this, state);
        }
    }

    @Override
    public void setVr3DBtnState(boolean state) {
        vr3DBtn.setSel(state);
        if (callback != null) {
            callback.onVr3d(this, state);
        }
    }

    /**
     * The switch applies only when the callback accepts it. The mirror state is then restored from
     * the preference stored for the newly selected camera.
     */
    @Override
    public void setSwCamBtnState(boolean state) {
        boolean ok = callback != null && callback.onSwitchCamera(this, state);
        if (ok) {
            Log.e("lxUavCtrlView", "setSwCamBtnState 0: " + state);

            swCamBtn.setSel(state);
            setMirrorBtnState(confirmGyoCheck(state));
        }
    }

    @Override
    public void setGestureBtnState(boolean state) {
        Log.e("lxUavCtrlView", "setSwCamBtnState 1: " + state);

        gestureBtn.setSel(state);
    }

    @Override
    public void setVr3DBtnSel(boolean state) {
        vr3DBtn.setSel(state);
    }

    @Override
    public void setDisplayScale(float scale, int state) {
        sclSlider.setScaledValue(scale, state);
    }

    @Override
    public float getATuningVpercent() {
        return 0.5f;
    }

    @Override
    public boolean getBackBtnState() {
        return false;
    }

    @Override
    public float getETuningVpercent() {
        return 0.5f;
    }

    @Override
    public boolean getHlBtnState() {
        return true;
    }

    @Override
    public float getRTuningVpercent() {
        return 0.5f;
    }

    @Override
    public float getTTuningVpercent() {
        return 0.5f;
    }

    @Override
    public boolean getSwCamBtnState() {
        return swCamBtn.getSel();
    }

    @Override
    public void setHlBtnState(boolean state) {
    }

    /**
     * Returns the mirror preference for the camera selected by camBtnSel, defaulting to false. The
     * mirror click handler writes to the same keys.
     */
    @Override
    public boolean confirmGyoCheck(boolean camBtnSel) {
        return (Boolean) PreferenceUtils.getPreference(context, camBtnSel ? "UserDataMirrorUavJc" : "UserDataMirrorUavMc", false);
    }

    @Override
    public boolean getGestureBtnState() {
        return gestureBtn.getSel();
    }

    @Override
    public boolean getRollBtnState() {
        return rollBtn.getSel();
    }

    /**
     * Both this getter and getDownBtnState return the same short pulse flag, not the button's
     * selection.
     */
    @Override
    public boolean getUpBtnState() {
        return upDownFlag;

    }

    @Override
    public boolean getDownBtnState() {
        return upDownFlag;
    }

    @Override
    public boolean getStopBtnState() {
        return stopBtn.getSel();
    }

    @Override
    public boolean getRecordBtnState() {
        return recordBtn.getSel();
    }

    @Override
    public int getSpeedBtnState() {
        return speedIndex;
    }

    @Override
    public boolean getHandFlowState() {
        return handFlowBtn.getSel();
    }

    @Override
    public boolean getPathBtnState() {
        return pathBtn.getSel();
    }

    @Override
    public boolean getGyoBtnState() {
        return gyoBtn.getSel();
    }

    @Override
    public boolean getOnoffBtnState() {
        return onoffBtn.getSel();
    }

    @Override
    public boolean getMoreBtnState() {
        return moreBtn.getSel();
    }

    @Override
    public boolean getMirrorBtnState() {
        return mirrorBtn.getSel();
    }

    @Override
    public boolean getVr3DBtnState() {
        return vr3DBtn.getSel();
    }

    @Override
    public boolean getHeadlessBtnState() {
        return headlessBtn.getSel();
    }

    @Override
    public boolean getGyoCheckBtnState() {
        return gyoCheckBtn.getSel();
    }

    @Override
    public float getTrSliderYpercent() {
        return trSlider.getYPercent();
    }

    @Override
    public float getTrSliderXpercent() {
        return trSlider.getXPercent();
    }

    @Override
    public float getEaSliderXpercent() {
        return eaSlider.getXPercent();
    }

    @Override
    public float getEaSliderYpercent() {
        return eaSlider.getYPercent();
    }

    @Override
    public float getPathPercentX() {
        return pathPercent.x;
    }

    @Override
    public float getPathPercentY() {
        return pathPercent.y;
    }

    /**
     * While roll is selected and no direction has been picked yet, the first eaSlider deflection
     * past 0.25 from centre picks a direction, and X is checked before Y. Example: X 0.8 gives 1;
     * X 0.6 with Y 0.1 gives −2. The choice holds until releaseBtn clears it.
     */
    @Override
    public void onSliderEvent(lxHraeSlider slider, lxHraeSlider.TouchAction state) {
        if (slider == null) {
            return;
        }
        if (slider == eaSlider && rollBtn.getSel() && xyRollFlag == 0) {
            if (Math.abs(eaSlider.getXPercent() - 0.5f) > 0.25f) {
                xyRollFlag = eaSlider.getXPercent() - 0.5f > 0.0f ? 1 : -1;
            } else if (Math.abs(eaSlider.getYPercent() - 0.5f) > 0.25f) {
                xyRollFlag = eaSlider.getYPercent() - 0.5f > 0.0f ? 2 : -2;
            }
        }
    }

    /**
     * Scales a path point by 0.8/20 and then by 0.4. Only X is clamped, to ±1 before the 0.4
     * factor. Example: point (30, 10) gives x min(1.2, 1) × 0.4 = 0.4 and y 0.4 × 0.4 = 0.16.
     */
    @Override
    public void onPositionChanged(lxPathView view, PointF point) {
        float px = clampUnit(point.x / 20.0f * 0.8f);
        float py = point.y / 20.0f * 0.8f;
        pathPercent.set(px * 0.4f, py * 0.4f);
    }

    /**
     * Each button is matched by identity; anything that is not an lxBtn is ignored.
     */
    @Override
    public void onClick(View v) {
        boolean isBtn = v instanceof lxBtn;
        Log.d("lxUavCtrlView", "onClick: xxx " + isBtn + "  " + callback);

        if (!isBtn) {
            return;
        }
        lxBtn btn = (lxBtn) v;
        if (btn == exitBtn) {
            if (callback != null) {
                callback.onExit(this);
            }
        } else if (btn == swCamBtn) {
            setSwCamBtnState(!btn.getSel());
        } else if (btn == folderBtn) {
            if (callback != null) {
                callback.onFiles(this);
            }
        } else if (btn == upDownBtn) {
            setUpDownBtnState(!btn.getSel());
        } else if (btn == moreBtn) {
            setMoreBtnState(!btn.getSel());
        } else if (btn == speedBtn) {
            setSpeedLevel(speedIndex + 1);
        } else if (btn == screenshotBtn) {
            if (callback != null) {
                callback.onSnapshot(this);
            }
        } else if (btn == recordBtn) {
            setRecordBtnState(!btn.getSel());
        } else if (btn == onoffBtn) {
            setOnoffBtnState(!btn.getSel());
        } else if (btn == stopBtn) {
            // Stop, roll, gyro-check, headless and gesture only flip their own selection here; the
            // polling thread later auto-releases stop, roll and gyro-check.
            btn.toggleSel();
        } else if (btn == rollBtn) {
            btn.toggleSel();
        } else if (btn == handFlowBtn) {
            setHandFlowBtnState(!btn.getSel());
        } else if (btn == personFlowBtn) {
            setPersonFlowBtnState(!btn.getSel());
        } else if (btn == pathBtn) {
            // Follow modes are cleared before path mode flips, and gyro is turned off after it, so
            // path mode never runs alongside them.
            applyHandFlow(false);
            applyPersonFlow(false);
            setPathBtnState(!btn.getSel());
            setGyoBtnState(false);
        } else if (btn == vr3DBtn) {
            setVr3DBtnState(!btn.getSel());
        } else if (btn == mirrorBtn) {
            // Stores the new mirror state under the key for the active camera, so each camera
            // remembers its own mirror setting for setSwCamBtnState to restore.
            boolean newState = !btn.getSel();
            boolean visionState = swCamBtn.getSel();
            PreferenceUtils.putPreference(context, visionState ? "UserDataMirrorUavJc" : "UserDataMirrorUavMc", newState);
            setMirrorBtnState(newState);
        } else if (btn == gyoBtn) {
            // Gyro is applied first, and then follow and path mode are cleared so they do not run
            // together with it.
            setGyoBtnState(!btn.getSel());
            applyHandFlow(false);
            applyPersonFlow(false);
            setPathBtnState(false);
        } else if (btn == gyoCheckBtn) {
            btn.toggleSel();
        } else if (btn == headlessBtn) {
            btn.toggleSel();
        } else if (btn == sclBtn) {
            setSclBtnState(!btn.getSel());
        } else if (btn == gestureBtn) {
            btn.toggleSel();
        } else if (btn == mvBtn) {
            if(callback!=null){
                callback.onMv(this);
            }

        }
    }

    /**
     * Raises the pulse flag on every click; the polling thread clears it about 1.2 s later.
     */
    private void setUpDownBtnState(boolean state) {
        upDownFlag = true;
        upDownBtn.setSel(state);
    }


    private lxSclSlider createSclSlider(Context context, FrameLayout layout) {
        lxSclSlider sclSlider1 = new lxSclSlider(context);
        layout.addView(sclSlider1);
        return sclSlider1;
    }

    /**
     * Color 0 is fully transparent, so the layers only group and position their children.
     */
    private FrameLayout createLayer(Context context, FrameLayout layout, int color) {
        FrameLayout layer = new FrameLayout(context);
        layer.setBackgroundColor(color);
        layout.addView(layer);
        return layer;
    }

    private lxPathView createPathView(Context context, FrameLayout layout, lxPathView.OnPositionChangeListener listener) {
        lxPathView pv = new lxPathView(context);
        pv.listener = listener;
        layout.addView(pv);
        return pv;
    }

    /**
     * Both axes use the same minVal to maxVal range, and every stick is given the same offset pair
     * and this view as its listener.
     */
    private lxHraeSlider createJoystickSlider(Context context, FrameLayout layout, float minVal, float maxVal, lxHraeSlider.SliderListener listener) {
        lxHraeSlider slider = new lxHraeSlider(context);
        slider.setRangeX(minVal, maxVal);
        slider.setRangeY(minVal, maxVal);
        slider.setOfst(new lxHraeSlider.FloatPair(0.0f, 0.35f));
        slider.listener = listener;
        layout.addView(slider);
        return slider;
    }

    /**
     * mode is false for exit, folder, speed, screenshot and mv, whose clicks only fire a callback
     * or cycle the speed icon, and true for the other buttons.
     */
    private lxBtn createButton(Context context, FrameLayout layout, boolean mode, View.OnClickListener listener,int iconNormal, int iconPressed) {
        lxBtn button = new lxBtn(context);
        button.setSelWithBgsAndMode(false, mode, iconNormal,iconPressed);
        button.setOnClickListener(listener);
        layout.addView(button);
        return button;
    }

    /**
     * Reports the slider's current value as the zoom on every state change, whatever the state.
     */
    @Override
    public void onSliderStateChanged(lxSclSlider sclSlider1, int state) {
        if (callback != null) {
            callback.onZoom(this, sclSlider1.getValue());
        }
    }


    /**
     * Limits value to the range −1 to 1. Example: 1.2 becomes 1, −3 becomes −1 and 0.4 is returned
     * unchanged.
     */
    private float clampUnit(float value) {
        if (value < -1.0f) {
            return -1.0f;
        }
        return value > 1.0f ? 1.0f : value;
    }
}
