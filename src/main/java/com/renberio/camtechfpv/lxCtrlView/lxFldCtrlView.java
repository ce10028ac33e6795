/*
 * Builds a transparent control overlay entirely in code: a top bar of buttons, a main area with
 * two touch sliders, three lgCarSlider tuning sliders, four hold buttons and a path view, a
 * rotated scale slider and a drop-down menu. Every size and position is a fraction of the width
 * and height given to setLayoutParams, which runs the layout methods in a fixed order. Clicks go
 * through onClick into the setXxxState methods, which change selection and visibility and report
 * to the inherited callback whenever it is non-null. A background thread keeps posting a UI-thread
 * check that deselects hold buttons after a timeout. Tuning values are saved and restored through
 * PreferenceUtils, and the getters let outside code poll the current state.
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
import com.renberio.camtechfpv.myview.lgCarSlider;
import com.renberio.camtechfpv.myview.lxBtn;
import com.renberio.camtechfpv.myview.lxHraeSlider;
import com.renberio.camtechfpv.myview.lxPathView;
import com.renberio.camtechfpv.myview.lxSclSlider;

import unnamed.AnimUtil;
import unnamed.CommonUtils;
import unnamed.PreferenceUtils;

/**
 * One instance listens to every child widget: click, car-slider, touch-slider, path and scale
 * events all arrive here, and each handler tells the sender apart by comparing references with the
 * fields below.
 */
public class lxFldCtrlView extends lxBasicView implements View.OnClickListener,lgCarSlider.CarSliderListener,
        lxHraeSlider.SliderListener,
        lxPathView.OnPositionChangeListener,
        lxSclSlider.OnSliderChangeListener
{
    /**
     * Stored before any create call, because the create helpers, the preference reads and the
     * WindowManager lookup all use it.
     */
    private Context context = null;
    /**
     * Every button here is created once by a create method, and its getSel value is the state that
     * the getters report.
     */
    private lxBtn moreBtn,rollBtn,upBtn,downBtn,stopBtn,photoBtn,recordBtn,pathBtn,speedBtn,
            filesBtn,hlBtn,gyoBtn,onoffBtn,mirrorBtn,
            vr3DBtn,headlessBtn,gestureBtn,
            mvBtn,returnBtn;
    /**
     * Lives in the drop-down menu but is also a hold button: the polling thread clears it 1200 ms
     * after it is selected, and each click on it also resets tuning.
     */
    private lxBtn gyoCheckBtn;
    private lxBtn sclBtn;
    private lxSclSlider sclSlider;
    private lxPathView pathView;
    private lgCarSlider elevSlider,ailSlider,rudSlider;
    private TextView recordTimeText;
    private FrameLayout topBarLayout,mainLayout,moreMenuLayout;
    /**
     * setSpeedLevel keeps this in 0..2, and it indexes the speed drawables; it starts at 0.
     */
    private int speedLevel;
    /**
     * Final and changed in place: onPositionChanged writes it, and path or on/off changes set it
     * back to zero.
     */
    private final PointF pathPercent = new PointF(0,0);

    private lxHraeSlider trSlider,eaSlider;
    /**
     * 0 means no direction; ±1 comes from eaSlider's x axis and ±2 from its y axis, and it is
     * latched only while rollBtn is selected. Clearing rollBtn resets it to 0.
     */
    private int xyRollFlag;
    /**
     * Static, so every instance shares it; it sets the y offset of both touch sliders and shifts
     * elevSlider vertically.
     */
    private static float sliderOffsetBase;

    /**
     * Taken straight from the layout params rather than from the measured size, and 0 until
     * setLayoutParams runs.
     */
    private float viewWidth = 0,viewHeight = 0;
    /**
     * Despite the name this is the top bar's height, 12% of viewHeight; layoutTopBar sets it, and
     * layoutMainControls and setCtrlUdrlRLmode read it, so the top bar must be laid out first.
     */
    private float bottomBarHeight = 0;
    // size of the control area below the top bar, stored by layoutMainControls
    private float mainWidth = 0,mainHeight = 0;

    /**
     * All three constructors hand off to initView, so the children exist whether the view comes
     * from XML or from code.
     */
    public lxFldCtrlView(@NonNull Context context) {
        super(context);
        initView(context);
    }
    public lxFldCtrlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    public lxFldCtrlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    /**
     * Until initView finishes, setLayoutParams only records the size and skips layout, because the
     * children it positions do not exist yet.
     */
    boolean initialized;

    /**
     * Order matters. The main controls are added to this FrameLayout first, so the top bar, the
     * record text and the menu, added later, draw on top of them. setHlBtnState needs trSlider,
     * and setOnoffBtnState touches the menu buttons, so both calls come after every create step.
     * Starting "off" leaves mainLayout invisible and the dependent buttons disabled.
     */
    private void initView(Context context) {
        this.context = context;
        setBackgroundColor(0x00000000);//透明
        createMainControls();
        createTopBar();
        createRecordText();
        createMoreMenu();
        setHlBtnState(true);
        setOnoffBtnState(false);
        // polls the hold buttons every 5 ms and releases them after their timeout
        threadState = 1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Single-element arrays let the posted anonymous Runnable update timestamps that
                // it captures as final locals. Each array holds the last time its button was seen
                // unselected.
                long[] takeoffPressTime={0};
                long[] landingPressTime={0};
                long[] stopPressTime={0};
                long[] roll360DoneTime={0};
                long[] roll360PressTime={0};
                long[] gyoCheckPressTime={0};
                // refresh changes 1 to 2, which ends this loop after the current sleep; the thread
                // then writes 0. An interrupt also ends the loop.
                while(threadState == 1){
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        break;
                    }
                    // Read on the background thread and used inside the posted block, so the roll
                    // timestamps share one value per tick.
                    final long timeNow = System.currentTimeMillis();
                    // All button state and every timestamp array are read and written only inside
                    // this UI-thread block; each loop pass posts one such block.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            checkHoldTimeout(upBtn,takeoffPressTime,1200);
                            checkHoldTimeout(downBtn,landingPressTime,1200);
                            checkHoldTimeout(stopBtn,stopPressTime,1200);
                            // Example: rollBtn selected and eaSlider pushed at t=0 sets the flag,
                            // so roll360DoneTime stops being refreshed. About 500 ms later the
                            // check clears rollBtn, and clearBtnSelection resets the flag. While
                            // the flag is non-zero, roll360PressTime is held at now so the 3000 ms
                            // check below cannot fire.
                            if(xyRollFlag!=0){//旋转翻滚标志
                                roll360PressTime[0] = timeNow;
                                checkHoldTimeout(rollBtn,roll360DoneTime,500);//等待,进入翻滚完成
                            }else {
                                roll360DoneTime[0] = timeNow;
                            }
                            // Because the stamp is refreshed while a direction is latched, this
                            // 3000 ms limit only counts time spent selected with no direction
                            // chosen.
                            checkHoldTimeout(rollBtn,roll360PressTime,3000);//范围内一定时间，清空状态
                            checkHoldTimeout(gyoCheckBtn,gyoCheckPressTime,1200);
                        }
                    });
                }
                threadState = 0;
                Log.d("lxFldCtrlView", "退出线程 onThread:lxFldCtrlView");
            }
        }).start();
        initialized = true;
    }

    /**
     * While the button is unselected, the stamp keeps moving to now; once it is selected the stamp
     * freezes, so now minus the stamp is how long it has been selected, to within one poll period.
     * Example: upBtn tapped at t=0 and polled at t=1205 gives 1205 > 1200, so it is cleared.
     */
    private void checkHoldTimeout(lxBtn btn, long[] pressTime, long timeoutMs) {
        if (btn==null || pressTime==null || pressTime==null) return;
        long now = System.currentTimeMillis();
        if (btn.getSel()) {
            if (now - pressTime[0] > timeoutMs) {
                clearBtnSelection(btn);
            }
        } else {
            pressTime[0] = now;
        }
    }

    /**
     * rollBtn and xyRollFlag are cleared together because onSliderEvent only latches a new
     * direction while the flag is 0.
     */
    private void clearBtnSelection(lxBtn btn) {
        if (btn==null) return;
        if(btn == rollBtn) xyRollFlag = 0;
        btn.setSel(false);
    }

    /**
     * sclSlider goes directly into this view rather than into mainLayout, so it stays put when
     * mainLayout is hidden or moved. pathView is added to mainLayout first, so the sliders and
     * buttons draw above it; both the path view and sclSlider start hidden.
     */
    private void createMainControls() {
        sclSlider = createSclSlider(context, this);
        // createSclSlider wires no listener, so it is set here.
        sclSlider.listener = this;
        sclSlider.setVisibility(GONE);
        mainLayout = createColorLayout(context, this, 0x00000000); // 透明
        pathView = createPathView(context, mainLayout, this);
        trSlider = createEaSlider(context, mainLayout, 0.0f, 100.0f, this);
        trSlider.setAlpha(0.6f);
        eaSlider = createEaSlider(context, mainLayout, 0.0f, 100.0f, this);
        eaSlider.setAlpha(0.6f);
        elevSlider = createCarSlider(context, mainLayout, this);
        ailSlider = createCarSlider(context, mainLayout, this);
        rudSlider = createCarSlider(context, mainLayout, this);
        rollBtn = createIconBtn(context, mainLayout, true, this,
                R.drawable.roll360_nor, R.drawable.roll360_sel);
        upBtn = createIconBtn(context, mainLayout, true, this,
                R.drawable.takeoff_nor, R.drawable.takeoff_sel);
        downBtn = createIconBtn(context, mainLayout, true, this,
                R.drawable.landing_nor, R.drawable.landing_sel);
        // stopBtn is the only text button; white when unselected, red when selected.
        stopBtn = createLabelBtn(context, mainLayout, true, this,
                "Stop", 0xFFFFFFFF, 0xFFFF0000);
        pathView.setVisibility(GONE);
    }

    /**
     * Buttons created with false (return, photo, speed, files, mv) act as one-shot actions in
     * onClick; the others are toggled.
     */
    private void createTopBar() {
        topBarLayout = createColorLayout(context, this, 0x80000000);
        returnBtn = createIconBtn(context, topBarLayout, false, this,
                R.drawable.return_btn, R.drawable.return_btn_sel);
        photoBtn = createIconBtn(context, topBarLayout, false, this,
                R.drawable.photo_nor, R.drawable.photo_sel);
        recordBtn = createIconBtn(context, topBarLayout, true, this,
                R.drawable.record_off, R.drawable.record_press);
        pathBtn = createIconBtn(context, topBarLayout, true, this,
                R.drawable.path_off, R.drawable.path_on);
        // Both image slots start as the 30 drawable; setSpeedLevel swaps in the drawable for each
        // level.
        speedBtn = createIconBtn(context, topBarLayout, false, this,
                R.drawable.ctrl_speed_30, R.drawable.ctrl_speed_30);
        filesBtn = createIconBtn(context, topBarLayout, false, this,
                R.drawable.files_off, R.drawable.files_press);
        hlBtn = createIconBtn(context, topBarLayout, true, this,
                R.drawable.hl_nor, R.drawable.hl_sel);
        gyoBtn = createIconBtn(context, topBarLayout, true, this,
                R.drawable.gravity_nor, R.drawable.gravity_sel);
        onoffBtn = createIconBtn(context, topBarLayout, true, this,
                R.drawable.ctrl_off_btn_1, R.drawable.ctrl_on_btn_1);
        moreBtn = createIconBtn(context, topBarLayout, true, this,
                R.drawable.ctrl_menu_btn_0, R.drawable.ctrl_menu_btn_1);

        sclBtn = createIconBtn(context, topBarLayout, true, this,
                R.drawable.btn_scl1, R.drawable.btn_scl_pre1);
        mvBtn = createIconBtn(context, topBarLayout, false, this,
                R.drawable.mv_nor, R.drawable.mv_sel);
        // Created and wired to onClick, but hidden and not positioned by layoutTopBar.
        mvBtn.setVisibility(GONE);
    }

    /**
     * Hidden until recording starts; setRecordBtnState shows or hides it and puts "00:00" back.
     */
    private void createRecordText() {
        recordTimeText = new TextView(context);
        recordTimeText.setText("00:00");
        recordTimeText.setTextColor(Color.RED);
        recordTimeText.setVisibility(GONE);
        addView(recordTimeText);
    }

    /**
     * Opaque dark panel, hidden until moreBtn is selected.
     */
    private void createMoreMenu() {
        moreMenuLayout = createColorLayout(context, this, 0xFF333333);
        moreMenuLayout.setVisibility(GONE);
        mirrorBtn = createIconBtn(context, moreMenuLayout, true, this,
                R.drawable.rev_nor, R.drawable.rev_sel);
        vr3DBtn = createIconBtn(context, moreMenuLayout, true, this,
                R.drawable.d3_nor, R.drawable.d3_sel);
        headlessBtn = createIconBtn(context, moreMenuLayout, true, this,
                R.drawable.nohead_nor, R.drawable.nohead_sel);
        gyoCheckBtn = createIconBtn(context, moreMenuLayout, true, this,
                R.drawable.checkout_nor, R.drawable.checkout_sel);
        gestureBtn = createIconBtn(context, moreMenuLayout, true, this,
                R.drawable.gesture_off, R.drawable.gesture_on);
        gestureBtn.setSel(false);
    }

    /**
     * The only entry point for layout, so callers must pass pixel sizes in the params.
     * layoutTopBar runs first because it sets bottomBarHeight; layoutMainControls sets mainWidth
     * and mainHeight, which setCtrlUdrlRLmode reads through loadUserData, so loadUserData runs
     * last.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
        viewWidth  = params.width;
        viewHeight = params.height;
        if(!initialized) return;
        /// 取得屏幕方向
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        layoutTopBar();
        layoutRecordText();
        layoutMainControls();
        layoutMoreMenu(rotation);
        loadUserData();
    }

    /**
     * The bar spans the full width and is 12% of viewHeight tall, split into 11 equal slots with
     * one square button centred in each. Example: width 1100 and height 500 give a 60 px bar, 100
     * px slots and btnSpacing 20, so returnBtn sits at x=20, photoBtn at 120, and moreBtn at 1020.
     */
    private void layoutTopBar() {
        float topH = viewWidth;
        bottomBarHeight = viewHeight * 0.12f;
        CommonUtils.setViewLayout(0, 0, topH, bottomBarHeight, topBarLayout);
        CommonUtils.setBackgroundWithRadii(0x80000000, 0, 0, new float[]{
                0, 0, 0, 0,
                bottomBarHeight * 0.4f, bottomBarHeight * 0.4f,
                bottomBarHeight * 0.4f, bottomBarHeight * 0.4f
        }, topBarLayout);

        float spacing = topH / 11;
        float btnSpacing = (spacing - bottomBarHeight) / 2;
        float currentX = 0;
        CommonUtils.setViewLayout(currentX+btnSpacing, 0, bottomBarHeight, bottomBarHeight, returnBtn);
        currentX += spacing;
        CommonUtils.setViewLayout(currentX+btnSpacing, 0, bottomBarHeight, bottomBarHeight, photoBtn);
        currentX += spacing;
        CommonUtils.setViewLayout(currentX+btnSpacing, 0, bottomBarHeight, bottomBarHeight, recordBtn);
        currentX += spacing;
        CommonUtils.setViewLayout(currentX+btnSpacing, 0, bottomBarHeight, bottomBarHeight, pathBtn);
        currentX += spacing;
        CommonUtils.setViewLayout(currentX+btnSpacing, 0, bottomBarHeight, bottomBarHeight, speedBtn);
        currentX += spacing;
        CommonUtils.setViewLayout(currentX+btnSpacing, 0, bottomBarHeight, bottomBarHeight, filesBtn);
        currentX += spacing;
        CommonUtils.setViewLayout(currentX+btnSpacing, 0, bottomBarHeight, bottomBarHeight, hlBtn);
        currentX += spacing;
        CommonUtils.setViewLayout(currentX+btnSpacing, 0, bottomBarHeight, bottomBarHeight, gyoBtn);
        currentX += spacing;
        CommonUtils.setViewLayout(currentX+btnSpacing, 0, bottomBarHeight, bottomBarHeight, onoffBtn);
        currentX += spacing;
        CommonUtils.setViewLayout(currentX+btnSpacing, 0, bottomBarHeight, bottomBarHeight, sclBtn);
        currentX += spacing;
        CommonUtils.setViewLayout(currentX+btnSpacing, 0, bottomBarHeight, bottomBarHeight, moreBtn);
     }

    /**
     * Placed just under the 12% top bar at 13.5% of the height, 3.5 times as wide as it is tall to
     * fit "00:00", with text at 70% of the box height. Example: height 500 gives a 87.5×25 box at
     * (12.5, 67.5) and 17.5 px text.
     */
    private void layoutRecordText() {
        float recordSize = viewHeight * 0.05f;
        CommonUtils.setViewLayout(recordSize / 2, viewHeight * 0.135f,
                recordSize * 3.5f, recordSize, recordTimeText);
        recordTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, recordSize * 0.7f);
    }

    /**
     * mainLayout starts at y=bottomBarHeight, so its children use local coordinates with mrnH as
     * the bottom edge. Example: 1100×500 gives stdLn 10, btnSiz 65 and mrnH 440, so upBtn is at
     * (10,365), downBtn at (1025,365), stopBtn at (517.5,381.5) hanging 10% past the bottom, and
     * rollBtn at (517.5,5).
     */
    private void layoutMainControls() {
        float stdLn = 0.02f * viewHeight;
        float btnSiz = 0.13f * viewHeight;
        float mrnH = viewHeight - bottomBarHeight;
        mainWidth = viewWidth;
        mainHeight = mrnH;
        float sclSliderLength = 0.6f * viewHeight;
        // The 270° rotation turns about the view's centre, so the slider is laid out horizontally,
        // centred on where the vertical bar should be. Its centre x is viewWidth − 3·stdLn −
        // 1.5·btnSiz, which is 972.5 for the example above. The y value centres it in the whole
        // view, its parent, not in mainLayout.
        float x = viewWidth -stdLn*3 -btnSiz - sclSliderLength/2-btnSiz/2;
        float y = (viewHeight -  btnSiz)/2;
        CommonUtils.setViewLayout(x, y,sclSliderLength, btnSiz, sclSlider);
        sclSlider.setRotation(270);
        CommonUtils.setViewLayout(0, bottomBarHeight, viewWidth, mrnH, mainLayout);
        CommonUtils.setViewLayout(0, 0, viewWidth, mrnH, pathView);

        CommonUtils.setViewLayout(stdLn, mrnH - stdLn - btnSiz, btnSiz, btnSiz, upBtn);
        CommonUtils.setViewLayout(viewWidth - btnSiz - stdLn, mrnH - stdLn - btnSiz, btnSiz, btnSiz, downBtn);
        CommonUtils.setViewLayout((viewWidth - btnSiz) / 2, mrnH - btnSiz * 0.9f, btnSiz, btnSiz, stopBtn);
        CommonUtils.setViewLayout((viewWidth - btnSiz) / 2, stdLn / 2, btnSiz, btnSiz, rollBtn);

        stopBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnSiz * 0.3f);
        // These radii are the reverse of the top bar's pattern, so the opposite pair of corners is
        // rounded, each at half the button size.
        CommonUtils.setBackgroundWithRadii(0xFFFF6666, 0, 0, new float[]{
                btnSiz / 2, btnSiz / 2, btnSiz / 2, btnSiz / 2,
                0, 0, 0, 0
        }, stopBtn);
    }

    /**
     * The menu is one button wide (12% of the height) and five buttons tall, placed just under the
     * top bar and centred in the rightmost tenth of the width. Example: 1100×500 gives 60 px
     * buttons at menuX = 1100 − 110 + 25 = 1015 and y = 67.5, 300 px tall, roughly under moreBtn,
     * with corner radius 12.
     */
    private void layoutMoreMenu(int rotationState) {
        float btnHeight = 0.12f * viewHeight;
        float menuWidth = btnHeight;
        float btnWidth = viewWidth / 10;
        float menuX = viewWidth - btnWidth + (btnWidth - menuWidth) / 2 - 0;
        float menuY = viewHeight * 0.135f;
        float menuHeight = btnHeight * 5;
        CommonUtils.setViewLayout(menuX, menuY, menuWidth, menuHeight, moreMenuLayout);

        float btnY = 0;
        CommonUtils.setViewLayout(0, btnY, menuWidth, btnHeight, mirrorBtn);
        btnY += btnHeight;
        CommonUtils.setViewLayout(0, btnY, menuWidth, btnHeight, gestureBtn);
        btnY += btnHeight;
        CommonUtils.setViewLayout(0, btnY, menuWidth, btnHeight, vr3DBtn);
        btnY += btnHeight;
        CommonUtils.setViewLayout(0, btnY, menuWidth, btnHeight, headlessBtn);
        btnY += btnHeight;
        CommonUtils.setViewLayout(0, btnY, menuWidth, btnHeight, gyoCheckBtn);

        CommonUtils.setBackgroundWithRadii(0xFF333333, 0, 0, new float[]{
                btnHeight / 5, btnHeight / 5, btnHeight / 5, btnHeight / 5,
                btnHeight / 5, btnHeight / 5, btnHeight / 5, btnHeight / 5
        }, moreMenuLayout);
    }

    /**
     * These key strings must match the ones written by onValueChanged, resetTuning and the mirror
     * click. When auto-save is off, every tuning slider falls back to 32.0 whatever is stored.
     * This runs on every setLayoutParams, and setCtrlUdrlRLmode needs the sizes stored by
     * layoutMainControls.
     */
    private void loadUserData()
    {
        boolean autoSaveTunning = (Boolean) PreferenceUtils.getPreference(context,"UserDataAudoSave",true);
        float elevSliderVp = (Float) PreferenceUtils.getPreference(context,"UserDataELEVTun",32.0f);
        float ailSliderVp = (Float) PreferenceUtils.getPreference(context,"UserDataAILETun",32.0f);
        float rudSliderVp = (Float) PreferenceUtils.getPreference(context,"UserDataRUDDTun",32.0f);
        boolean bRLhand = (Boolean) PreferenceUtils.getPreference(context,"UserDataRLHand",false);
        boolean bUdrl = (Boolean) PreferenceUtils.getPreference(context,"UserDataUdrlMode",false);
        boolean bFldMc = (Boolean) PreferenceUtils.getPreference(context,"UserDataMirrorFldMc",false);
        setCtrlUdrlRLmode(bRLhand);
        elevSlider.setValue(autoSaveTunning?elevSliderVp:32.0f);
        ailSlider.setValue(autoSaveTunning?ailSliderVp:32.0f);
        rudSlider.setValue(autoSaveTunning?rudSliderVp:32.0f);
        trSlider.setbHidden(bUdrl);
        eaSlider.setbHidden(bUdrl);
        // This also calls callback.onMirror, so the listener hears the stored mirror state on
        // every layout pass.
        setMirrorBtnState(bFldMc);//翻转镜像
    }

    ///线程相关
    private volatile int threadState = 0;
    /**
     * Its only effect is changing 1 to 2, which makes the polling loop exit; after the thread
     * writes 0, later calls return at once.
     */
    @Override
    public void refresh()
    {
        if(threadState==0) return;
        if(threadState==1)
        {
            threadState=2;//其他部分调用刷新时，线程正在执行
            return;
        }
    }

    @Override
    public lxCtrlView.ViewType getViewType()
    {
        return lxCtrlView.ViewType.elxCtrlViewTypeFld;
    }

    /**
     * bRLhand true puts eaSlider on the left half, trSlider on the right, ailSlider lower left and
     * rudSlider lower right; false swaps each pair. elevSlider, rotated 270°, always sits near the
     * outer edge of eaSlider's half. With mainWidth and mainHeight still 0 the sliders get zero
     * size, so this must follow layoutMainControls.
     */
    @Override
    public void setCtrlUdrlRLmode(boolean bRLhand)
    {
        float stdLn = 0.02f * viewHeight;
        float btnSiz = viewHeight * 0.13f;
        float mrnH = viewHeight - bottomBarHeight;
        // Example with 1100×500 (main area 1100×440): min(440, 550)·0.7 = 308, trimming 13% from
        // each end leaves rs1SliderWidth 227.92, and the 88:588 ratio makes rsElevSiz about 34.11.
        float rsSliderWidth = Math.min(mainHeight, mainWidth/2) * 0.7f;
        float stickHeight = mainHeight;
        float stickWidth = mainWidth/2;
        float rs1SliderWidth = rsSliderWidth-0.13f*rsSliderWidth*2;//真实的轮廓大小
        float satGap = 40;
        float rsElevSiz = 88*rs1SliderWidth/588;
        // The rotation turns about the centre, so the half-width terms move the slider's centre to
        // 0.7·rsElevSiz+40 from the chosen side. In the example with bRLhand false, x ≈ 922.16 and
        // the centre is at about 1036.
        float x = bRLhand?-rs1SliderWidth/2+0.7f*rsElevSiz+satGap:viewWidth-rs1SliderWidth/2-0.7f*rsElevSiz-satGap;
        float y = (mrnH - rsElevSiz) / 2+rsSliderWidth*sliderOffsetBase;
        CommonUtils.setViewLayout(x, y, rs1SliderWidth, rsElevSiz, elevSlider);//elevSlider只在更改左右手模式时，更改位置
        elevSlider.setRotation(270);
        if(bRLhand)//左手
        {
            // mainWidth equals viewWidth, so (viewWidth/2 − stickWidth)/2 is 0 and each touch
            // slider fills exactly one half of the main area at full height.
            y = (mrnH - stickHeight) / 2;
            CommonUtils.setViewLayout((viewWidth/2-stickWidth)/2, y, stickWidth, stickHeight, eaSlider);
            CommonUtils.setViewLayout((viewWidth/2-stickWidth)/2+viewWidth/2, y, stickWidth, stickHeight, trSlider);
            /////////////ail rud
            float csSilenMxSize = stdLn;
            x = viewWidth/4 - rs1SliderWidth / 2 ;
            // Each tuning slider is centred on its half's midline and vertically centred in the
            // row used by upBtn and downBtn; in the example, y = 365 + (65 − 34.11)/2 ≈ 380.4.
            y = mrnH- csSilenMxSize - btnSiz +(btnSiz - rsElevSiz) / 2;
            CommonUtils.setViewLayout(x, y, rs1SliderWidth, rsElevSiz, ailSlider);
            x = viewWidth/2 + viewWidth/4- rs1SliderWidth / 2 ;
            CommonUtils.setViewLayout(x, y, rs1SliderWidth, rsElevSiz, rudSlider);
            eaSlider.setEnMg(new lxHraeSlider.EdgeFlags(true,true,true,true));
            trSlider.setEnMg(new lxHraeSlider.EdgeFlags(true,true,true,true));
        }
        else//右手
        {
            ///////////trSlider eaSlider
            x = (viewWidth/2-stickWidth)/2;
            y = (mrnH - stickHeight) / 2;
            CommonUtils.setViewLayout(x, y, stickWidth, stickHeight, trSlider);
            CommonUtils.setViewLayout(x+viewWidth/2, y, stickWidth, stickHeight, eaSlider);
            /////////////ail rud
            float csSilenMxSize = stdLn;
            x = viewWidth/4 - rs1SliderWidth / 2 ;
            y = mrnH -csSilenMxSize - btnSiz + (btnSiz - rsElevSiz) / 2;
            CommonUtils.setViewLayout(x, y, rs1SliderWidth, rsElevSiz, rudSlider);
            x = viewWidth/2 + viewWidth/4- rs1SliderWidth / 2 ;
            CommonUtils.setViewLayout(x, y, rs1SliderWidth, rsElevSiz, ailSlider);
            trSlider.setEnMg(new lxHraeSlider.EdgeFlags(true,true,true,true));
            eaSlider.setEnMg(new lxHraeSlider.EdgeFlags(true,true,true,true));
        }
        Log.d("lxFldCtrlView", "setCtrlUdrlRLmode: "+ (btnSiz - rsElevSiz) / 2 );
    }

    /**
     * Only the drop-down menu depends on orientation here, so nothing else is laid out again.
     */
    @Override
    public void setDeviceOrientation(int rotationState){
        layoutMoreMenu(rotationState);
    }
    @Override
    public void setRecordText(String text){recordTimeText.setText(text);}
    @Override
    public void setPathPercent(float x,float y){eaSlider.setValue(x,y);}
    @Override
    public int getXyRollFlag(){return xyRollFlag;}
    @Override
    public void setRollBtnState(boolean bSel){rollBtn.setSel(bSel);}
    @Override
    public void setUpBtnState(boolean bSel){upBtn.setSel(bSel);}
    @Override
    public void setDownBtnState(boolean bSel){downBtn.setSel(bSel);}
    @Override
    public void setStopBtnState(boolean bSel){stopBtn.setSel(bSel);}
    /**
     * When a callback exists, its return value replaces the requested state, so the callback can
     * refuse a start or stop. The timer text resets to "00:00" both when recording starts and when
     * it stops.
     */
    @Override
    public void setRecordBtnState(boolean bSel){
        if(callback != null) bSel = callback.onRecord(this,bSel);
        recordBtn.setSel(bSel);
        recordTimeText.setVisibility(bSel?VISIBLE:GONE);
        recordTimeText.setText("00:00");
    }
    /**
     * Negative input is treated as 0, then wrapped modulo 3: 3→0, 4→1. onClick passes
     * speedLevel+1, so clicks cycle 0→1→2→0. Both image slots get the same drawable and the button
     * stays unselected, so only the picture changes.
     */
    public void setSpeedLevel(int level){
        speedLevel = level<0?0:level;
        speedLevel = speedLevel%3;
        int[] levelBgs = {R.drawable.ctrl_speed_30, R.drawable.ctrl_speed_60, R.drawable.ctrl_speed_100};
        speedBtn.setSelWithBgsAndMode(false, false, levelBgs[speedLevel],levelBgs[speedLevel]);
        Log.d("lxFldCtrlView", "onSpeedBtnState: " + speedLevel);
    }
    /**
     * The drawing and pathPercent are cleared on every call, on or off. eaSlider is visible only
     * when path mode is off and the controls are on.
     */
    @Override
    public void setPathBtnState(boolean bSel){
        pathBtn.setSel(bSel);
        pathView.setVisibility(bSel?VISIBLE:GONE);
        pathView.clear();
        pathPercent.x = 0;
        pathPercent.y = 0;
        eaSlider.setVisibility((pathBtn.getSel() || !onoffBtn.getSel())?GONE:VISIBLE);
    }
    /**
     * Shows or hides the four hold buttons, then has trSlider re-apply its value right after the
     * setting change, as setGyoBtnState does for eaSlider.
     */
    @Override
    public void setHlBtnState(boolean bSel){
        hlBtn.setSel(bSel);
        upBtn.setVisibility(bSel? VISIBLE:GONE);
        downBtn.setVisibility(bSel? VISIBLE:GONE);
        stopBtn.setVisibility(bSel? VISIBLE:GONE);
        rollBtn.setVisibility(bSel? VISIBLE:GONE);
        trSlider.setMiddleEyVl(bSel);
        trSlider.clampAndApply();
    }
    /**
     * Uses measured sizes from getHeight and getTop, so it needs a finished layout pass. When
     * selected, mainLayout's top moves to the view's full height, below the visible area; when
     * cleared, it moves back to the top bar's height. A hidden mainLayout jumps there at once; a
     * visible one moves over a 200 ms AnimUtil translation given relative to its current left and
     * top.
     */
    public void setSclBtnState(boolean bSel)
    {
        sclBtn.setSel(bSel);
        sclSlider.setVisibility(sclBtn.getSel() ? VISIBLE : GONE);
        bSel = sclBtn.getSel();
        float hSt = topBarLayout.getHeight();
        float hHt = this.getHeight();
        float hBKL = mainLayout.getLeft();
        float hBKT = mainLayout.getTop();
        if(mainLayout.getVisibility() != VISIBLE)
        {
            CommonUtils.setViewLayout(0,bSel?hHt:hSt,mainLayout.getWidth(),mainLayout.getHeight(),mainLayout);
            return;
        }
        AnimUtil.translate(0-hBKL,0-hBKL,bSel?hSt-hBKT:hHt-hBKT,bSel?hHt-hBKT:hSt-hBKT,200,mainLayout,null,new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mainLayout.getLayoutParams();
                Log.d("lxFldCtrlView", "Animation End  : "+layoutParams.leftMargin+"  "+layoutParams.topMargin);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }
    /**
     * eaSlider.instantMove follows the button, and onGyro fires on every call, including the
     * forced false from setOnoffBtnState and from path clicks.
     */
    @Override
    public void setGyoBtnState(boolean bSel){
        gyoBtn.setSel(bSel);
        eaSlider.instantMove = bSel;
        eaSlider.clampAndApply();
        if(callback != null) callback.onGyro(this, bSel);
    }
    /**
     * INVISIBLE rather than GONE, so mainLayout keeps its size and position while off;
     * setSclBtnState then moves it without animation. Turning the controls on or off also clears
     * the path and turns the setting of gyoBtn off.
     */
    @Override
    public void setOnoffBtnState(boolean bSel)
    {
        onoffBtn.setSel(bSel);
        mainLayout.setVisibility(bSel ? VISIBLE : INVISIBLE);
        speedBtn.setEnable(bSel);
        hlBtn.setEnable(bSel);
        gyoBtn.setEnable(bSel);
        headlessBtn.setEnable(bSel);
        gyoCheckBtn.setEnable(bSel);
        pathBtn.setEnable(bSel);
        pathPercent.x = 0;
        pathPercent.y = 0;
        pathView.clear();
        setGyoBtnState(false);
    }
    @Override
    public void setMoreBtnState(boolean bSel){
        moreBtn.setSel(bSel);
        moreMenuLayout.setVisibility(bSel?VISIBLE:GONE);
    }
    /**
     * This does not save the state; the mirror click stores it afterwards, so restoring it in
     * loadUserData writes nothing back.
     */
    @Override
    public void setMirrorBtnState(boolean bSel){
        mirrorBtn.setSel(bSel);
        if(callback != null) callback.onMirror(this,bSel);
    }
    @Override
    public void setGestureBtnState(boolean bSel){}
    @Override
    public void setVr3DBtnState(boolean bSel){
        vr3DBtn.setSel(bSel);
        if(callback != null) callback.onVr3d(this,bSel);
    }
    @Override
    public void setVr3DBtnSel(boolean bSel){vr3DBtn.setSel(bSel);}
    @Override
    public void setHandFlowBtnState(boolean movement){
    }
    @Override
    public void setPersonFlowBtnState(boolean follow){

    }
    /**
     * Forwards both values to sclSlider so outside code can keep the slider in step.
     */
    @Override
    public void setDisplayScale(float scaleVl,int state){
        sclSlider.setScaledValue(scaleVl,state);
    }
    @Override
    public void setSwCamBtnState(boolean select){
    }
    /**
     * Writes the same 32.0 that loadUserData uses as its default for all three keys, then applies
     * it to the sliders.
     */
    public void resetTuning(){
        PreferenceUtils.putPreference(context,"UserDataELEVTun",32.0f);
        PreferenceUtils.putPreference(context,"UserDataAILETun",32.0f);
        PreferenceUtils.putPreference(context,"UserDataRUDDTun",32.0f);
        elevSlider.setValue(32.0f);
        ailSlider.setValue(32.0f);
        rudSlider.setValue(32.0f);
    }
    @Override
    public boolean getGestureBtnState(){return gestureBtn.getSel();}
    @Override
    public boolean getRollBtnState(){return rollBtn.getSel();}
    @Override
    public boolean getUpBtnState(){return upBtn.getSel();}
    @Override
    public boolean getDownBtnState(){return downBtn.getSel();}
    @Override
    public boolean getStopBtnState(){return stopBtn.getSel();}
    @Override
    public boolean getRecordBtnState(){return recordBtn.getSel();}
    @Override
    public int getSpeedBtnState(){return speedLevel;}
    @Override
    public boolean getPathBtnState(){return pathBtn.getSel();}
    @Override
    public boolean getHlBtnState(){return hlBtn.getSel();}
    @Override
    public boolean getGyoBtnState(){return gyoBtn.getSel();}
    @Override
    public boolean getOnoffBtnState(){return onoffBtn.getSel();}
    @Override
    public boolean getSwCamBtnState(){return false;}
    @Override
    public boolean getMoreBtnState(){return moreBtn.getSel();}
    @Override
    public boolean getHandFlowState(){return false;}
    @Override
    public boolean confirmGyoCheck(boolean bEnable){return getMirrorBtnState();}
    @Override
    public boolean getMirrorBtnState(){return mirrorBtn.getSel();}
    @Override
    public boolean getVr3DBtnState(){return vr3DBtn.getSel();}
    @Override
    public boolean getHeadlessBtnState(){return headlessBtn.getSel();}
    @Override
    public boolean getBackBtnState(){return false;}
    @Override
    public boolean getGyoCheckBtnState(){return gyoCheckBtn.getSel();}
    /**
     * The touch-slider getters pass the sliders' percentages straight through.
     */
    @Override
    public float getTrSliderYpercent(){return trSlider.getYPercent();}
    @Override
    public float getTrSliderXpercent(){return trSlider.getXPercent();}
    @Override
    public float getEaSliderXpercent(){return eaSlider.getXPercent();}
    @Override
    public float getEaSliderYpercent(){return eaSlider.getYPercent();}
    @Override
    public float getPathPercentX(){return pathPercent.x;}
    @Override
    public float getPathPercentY(){return pathPercent.y;}
    /**
     * Each tuning getter reads the matching lgCarSlider; getTTuningVpercent returns a fixed 0.5
     * because this view has no fourth tuning slider.
     */
    @Override
    public float getRTuningVpercent(){return rudSlider.getSeekPrecent();}
    @Override
    public float getATuningVpercent(){return ailSlider.getSeekPrecent();}
    @Override
    public float getETuningVpercent(){return elevSlider.getSeekPrecent();}
    @Override
    public float getTTuningVpercent(){return 0.5f;}
    /**
     * Only eaSlider events count, and only while rollBtn is selected and no direction is latched;
     * the action value is not read. The x axis is checked first against a 0.25 dead zone around
     * the centre. Example: x=0.8 gives 0.3 > 0.25, so the flag is 1; x=0.6 with y=0.1 fails on x
     * but y deviates 0.4, so the flag is −2.
     */
    @Override
    public void onSliderEvent(lxHraeSlider slider, lxHraeSlider.TouchAction action) {
        if(slider == null) return;
        if(slider == eaSlider){
            if(rollBtn.getSel()&&(xyRollFlag==0)){
                final float accpet = 0.25f;
                if(Math.abs(eaSlider.getXPercent()-0.5f)>accpet){
                    xyRollFlag=(eaSlider.getXPercent()-0.5f)>0?1:-1;
                }else{
                    if(Math.abs(eaSlider.getYPercent()-0.5f)>accpet) {
                        xyRollFlag=(eaSlider.getYPercent()-0.5f)>0?2:-2;
                    }
                }
            }
        }
    }

    /**
     * x is scaled by 0.8/20, clamped to [−1, 1], then scaled by 0.4, giving [−0.4, 0.4]; x=30 →
     * 1.2 → 1 → 0.4. y uses the same 0.016 per unit factor, so y=10 gives 0.16.
     */
    @Override
    public void onPositionChanged(lxPathView pathView, PointF newPosition) {
        pathPercent.set(clamp(newPosition.x / 20 * 0.8f) * 0.4f,
                newPosition.y / 20 * 0.8f * 0.4f);
    }

    /**
     * The auto-save preference is read again on each change, so switching it takes effect without
     * a reload; a slider that is none of the three is ignored.
     */
    @Override
    public void onValueChanged(lgCarSlider view, float currentVaule) {
        if(view == null) return;
        if(context == null) return;
        boolean autoSaveTunning = (Boolean) PreferenceUtils.getPreference(context,"UserDataAudoSave",true);
        if(autoSaveTunning){
            if(view==elevSlider) {
                PreferenceUtils.putPreference(context,"UserDataELEVTun",currentVaule);
            }else if(view==ailSlider) {
                PreferenceUtils.putPreference(context,"UserDataAILETun",currentVaule);
            }else if(view==rudSlider) {
                PreferenceUtils.putPreference(context,"UserDataRUDDTun",currentVaule);
            }
        }
        Log.d("lxFldCtrlView", "currentVaule: " + autoSaveTunning);
    }

    /**
     * Views that are not lxBtn are ignored. Hold buttons only toggle here, and the polling thread
     * clears them later. A path click turns gyoBtn off and a gyoBtn click turns path off, so the
     * two modes exclude each other. A gyoCheckBtn click resets tuning whether it selects or
     * deselects.
     */
    @Override
    public void onClick(View view) {
        boolean bCtrlBtn = view instanceof lxBtn;
        Log.d("lxFldCtrlView", "onClick: xxx "+bCtrlBtn+"  "+callback);
        if(!bCtrlBtn) return;
        lxBtn btn = (lxBtn)view;
        if(btn == rollBtn) btn.toggleSel();  // rollBtn
        else if(btn == upBtn) btn.toggleSel(); // upBtn
        else if(btn == downBtn) btn.toggleSel(); // downBtn
        else if(btn == stopBtn) btn.toggleSel(); // stopBtn
        else if(btn == returnBtn){ //returnBtn
            if(callback != null) callback.onExit(this);
        }
        else if(btn == photoBtn){ //photoBtn
            if(callback != null) callback.onSnapshot(this);
        }
        else if(btn == recordBtn){ setRecordBtnState(!btn.getSel()); }
        else if(btn == pathBtn){ setPathBtnState(!btn.getSel());setGyoBtnState(false); }
        else if(btn == speedBtn){ setSpeedLevel(speedLevel+1); }
        else if(btn == filesBtn){ //filesBtn
            if(callback != null) callback.onFiles(this);
        }
        else if(btn == hlBtn){ setHlBtnState(!btn.getSel()); }
        else if(btn == gyoBtn){ setGyoBtnState(!btn.getSel());  setPathBtnState(false);}
        else if(btn == onoffBtn){ setOnoffBtnState(!btn.getSel()); }
        else if(btn == moreBtn){ setMoreBtnState(!btn.getSel()); }
        else if(btn == mirrorBtn){
            setMirrorBtnState(!btn.getSel());
            // Saved after the setter so the stored value matches the selection that was actually
            // applied.
            PreferenceUtils.putPreference(context,"UserDataMirrorFldMc",mirrorBtn.getSel());
        }
        else if(btn == vr3DBtn){ setVr3DBtnState(!btn.getSel()); }
        else if(btn == headlessBtn){  btn.toggleSel(); }
        else if(btn == gyoCheckBtn){  btn.toggleSel(); resetTuning(); }
        else if(btn == sclBtn) { setSclBtnState(!btn.getSel()); }
        else if(btn == gestureBtn) btn.toggleSel(); //gestureBtn
        else if(btn == mvBtn){
            setMoreBtnState(false);
            // The menu closes before the callback runs.
            if(callback != null) callback.onMv(this); }
    }

    /**
     * Wires no listener; the caller sets one.
     */
    private lxSclSlider createSclSlider(Context context, FrameLayout container){
        lxSclSlider slider = new lxSclSlider(context);
        container.addView(slider);
        return slider;
    }

    /**
     * Used for the top bar, the main area and the menu; each is positioned later by its layout
     * method.
     */
    private FrameLayout createColorLayout(Context context, FrameLayout container, int color) {
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(color);
        container.addView(layout);
        return layout;
    }

    private lxPathView createPathView(Context context, FrameLayout container, lxPathView.OnPositionChangeListener listener) {
        lxPathView view = new lxPathView(context);
        view.listener = listener;
        container.addView(view);
        return view;
    }
    /**
     * Both axes get the same range, and the y offset comes from the shared sliderOffsetBase.
     */
    private lxHraeSlider createEaSlider(Context context, FrameLayout container, float min, float max, lxHraeSlider.SliderListener listener) {
        lxHraeSlider slider = new lxHraeSlider(context);
        slider.setRangeX(min, max);
        slider.setRangeY(min, max);
        slider.setOfst(new lxHraeSlider.FloatPair(0.0f,sliderOffsetBase));
        slider.listener = listener;
        container.addView(slider);
        return slider;
    }

    private lgCarSlider createCarSlider(Context context, FrameLayout container, lgCarSlider.CarSliderListener listener) {
        lgCarSlider slider = new lgCarSlider(context);
        slider.listener = listener;
        container.addView(slider);
        return slider;
    }

    /**
     * Every icon button starts unselected, with the given drawables for its two states; the
     * multiSelect flag is passed to lxBtn unchanged.
     */
    private lxBtn createIconBtn(Context context, FrameLayout container, boolean multiSelect,
                                  View.OnClickListener listener, int nomalBg, int selBg) {
        lxBtn btn = new lxBtn(context);
        btn.setSelWithBgsAndMode(false, multiSelect, nomalBg, selBg);
        btn.setOnClickListener(listener);
        container.addView(btn);
        return btn;
    }

    /**
     * Padding is removed so the label can use the whole small button.
     */
    private lxBtn createLabelBtn(Context context, FrameLayout container, boolean multiSelect,
                                   View.OnClickListener listener, String text, int normalColor, int selectedColor) {
        lxBtn btn = new lxBtn(context);
        btn.setText(text);
        btn.setPadding(0, 0, 0, 0);
        btn.setSelWithColors(false, multiSelect, normalColor, selectedColor);
        btn.setOnClickListener(listener);
        container.addView(btn);
        return btn;
    }

    /**
     * Reports sclSlider's current value to onZoom on every state change; the state itself is not
     * passed on.
     */
    @Override
    public void onSliderStateChanged(lxSclSlider slider, int state) {
        if(callback != null) callback.onZoom(this,slider.getValue());
    }
    /**
     * Limits a value to [−1, 1]; used for the path's x component.
     */
    private float clamp(float value) {
        if (value < -1) return -1;
        if (value > 1) return 1;
        return value;
    }
}
