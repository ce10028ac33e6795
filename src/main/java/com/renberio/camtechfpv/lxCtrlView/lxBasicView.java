package com.renberio.camtechfpv.lxCtrlView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base for the control panels. lxCtrlView both extends this and holds one instance per type,
 * forwarding each call to the selected one.
 */
public abstract class lxBasicView extends FrameLayout {

    /**
     * Assigned from outside. lxCtrlView sets it only on the visible child and nulls it on the
     * others, so a subclass may find it null.
     */
    public lxCtrlView.Callback callback = null;

    /**
     * Class constructor
     * @param context
     */
    public lxBasicView(@NonNull Context context) {
        super(context);
    }

    /**
     * Class constructor
     * @param context
     * @param attrs
     */
    public lxBasicView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Class constructor
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public lxBasicView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Gets view type
     * @return lxCtrlView.ViewType
     */
    public abstract lxCtrlView.ViewType getViewType();

    public abstract void setCtrlUdrlRLmode(boolean rlHand);

    public abstract void setDeviceOrientation(int orientation);
    public abstract void setRecordText(String timeCode);

    /**
     * Refresh current view
     */
    public abstract void refresh();

    /**
     * Sets the display scale
     * @param scale float
     * @param state int: 0 released, 1 pressed, 2 moving
     */
    public abstract void setDisplayScale(float scale, int state);

    /**
     * Sets path percent value
     * @param pc_x float
     * @param pc_y float
     */
    public abstract void setPathPercent(float pc_x, float pc_y);


    /**
     * Returns the XY roll flag of the current view
     * @return xyRollFlag
     */
    public abstract int getXyRollFlag();

    /**
     * The container forwards button setters only to the selected child. A hidden child keeps
     * whatever states it had before the switch.
     */
    public abstract void setRollBtnState(boolean state);

    public abstract void setUpBtnState(boolean state);

    public abstract void setDownBtnState(boolean state);

    public abstract void setStopBtnState(boolean state);

    public abstract void setRecordBtnState(boolean state);

    public abstract void setHandFlowBtnState(boolean state);

    public abstract void setPersonFlowBtnState(boolean state);

    public abstract void setPathBtnState(boolean state);

    public abstract void setHlBtnState(boolean state);

    public abstract void setGyoBtnState(boolean state);

    public abstract void setOnoffBtnState(boolean state);

    public abstract void setMoreBtnState(boolean state);


    public abstract void setMirrorBtnState(boolean state);

    public abstract void setVr3DBtnState(boolean state);

    public abstract void setSwCamBtnState(boolean state);

    public abstract void setGestureBtnState(boolean state);

    public abstract void setVr3DBtnSel(boolean state);

      /**
     * Button states getters
     * @return boolean
     */
    public abstract boolean getGestureBtnState();

    public abstract boolean getRollBtnState();

    public abstract boolean getUpBtnState();

    public abstract boolean getDownBtnState();

    public abstract boolean getStopBtnState();

    public abstract boolean getRecordBtnState();

    /**
     * Unlike the other button getters this is an int. The container falls back to 0 when no child
     * is selected.
     */
    public abstract int getSpeedBtnState();

    public abstract boolean getHandFlowState();

    public abstract boolean getPathBtnState();

    public abstract boolean getHlBtnState();

    public abstract boolean getGyoBtnState();

    public abstract boolean getOnoffBtnState();

    public abstract boolean getMoreBtnState();

    public abstract boolean confirmGyoCheck(boolean waitState);

    public abstract boolean getSwCamBtnState();


    public abstract boolean getMirrorBtnState();

    public abstract boolean getVr3DBtnState();


    public abstract boolean getHeadlessBtnState();

    public abstract boolean getGyoCheckBtnState();

    public abstract boolean getBackBtnState();

    /**
     * When no child is selected, the container returns 0.5 for the slider and tuning getters and
     * 0.0 for the path getters.
     */
    public abstract float getTrSliderYpercent();

    /**
     * Returns main view TR slider x pc
     * @return float
     */
    public abstract float getTrSliderXpercent();

    /**
     * Returns main view EA slider x pc
     * @return float
     */
    public abstract float getEaSliderXpercent();

    /**
     * Returns main view EA slider y pc
     * @return float
     */
    public abstract float getEaSliderYpercent();

    /**
     * Reports current TTuning percent value
     * @return float
     */
    public abstract float getTTuningVpercent();

    /**
     * Reports current RTuning percent value
     * @return float
     */
    public abstract float getRTuningVpercent();

    /**
     * Reports current ATuning percent value
     * @return float
     */
    public abstract float getATuningVpercent();

    /**
     * Reports current ETuning percent value
     * @return float
     */
    public abstract float getETuningVpercent();

    /**
     * Returns PATH percent X value
     * @return float
     */
    public abstract float getPathPercentX();

    /**
     * Reports path percent y
     * @return float
     */
    public abstract float getPathPercentY();

}
