/*
 * Builds a composite control panel that owns two child control views and forwards each control
 * call to whichever one is currently selected. The constructors create both children, add them to
 * this FrameLayout and select the Fld view. setViewType shows the selected child, hides the other
 * with GONE and hands only the selected child the callback. Most setters and getters look up the
 * child for the current view type and delegate to it, returning a fixed default when no child is
 * mapped. setDisplayScale and layout sizing instead reach every child, and all map and viewType
 * access is synchronized on the map.
 */
package com.renberio.camtechfpv.lxCtrlView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import unnamed.CommonUtils;

/**
 * Implements the same abstract contract as its children, so callers can treat the wrapper exactly
 * like a single control view while it routes work to the active child.
 */
public class lxCtrlView extends lxBasicView {

    /**
     * Events a child view reports to its owner; the boolean-returning methods give the listener's
     * answer back to the child that raised the event, while the void ones only notify.
     */
    public interface Callback {
        void    onExit(lxBasicView view);
        boolean onRecord(lxBasicView view, boolean active);
        boolean onHandFlow(lxBasicView view, boolean active);
        boolean onSwitchCamera(lxBasicView view, boolean active);
        void    onSnapshot(lxBasicView view);
        void    onMv(lxBasicView view);
        void    onFiles(lxBasicView view);
        boolean onPersonFlow(lxBasicView view, boolean active);
        void    onGyro(lxBasicView view, boolean active);
        void    onZoom(lxBasicView view, float scale);
        void    onMirror(lxBasicView view, boolean active);
        void    onVr3d(lxBasicView view, boolean active);
    }

    /**
     * ViewType
     */
    public enum ViewType {
        /**
         * Placeholder meaning no child is selected; setViewType ignores it, and getViewType falls
         * back to it when the current type has no child in the map.
         */
        elxCtrlViewTypeNil,
        elxCtrlViewTypeFld,
        elxCtrlViewTypeUav
    }

    /**
     * Key of the active child; it stays Nil only until initViews selects the Fld view at the end
     * of construction.
     */
    private ViewType viewType = ViewType.elxCtrlViewTypeNil;
    /**
     * One child per real view type, keyed by type; final so it can serve as the lock object for
     * every method that touches the map or viewType.
     */
    private final   Map<ViewType, lxBasicView> views = new HashMap<>();
    /**
     * Context that initViews passes to the child constructors.
     */
    private Context context = null;
    /**
     * False until initViews has built the children; setLayoutParams checks it so it never sizes
     * children that do not exist yet.
     */
    boolean initialized  = false;

    /**
     * Initializes child views and store them in map
     * @param context
     */
    private void initViews(Context context) {
        // Kept so the children created below share this view's context.
        this.context = context;
        // Map rebuild and add/remove of children happen under the same lock the delegating methods
        // use, so no caller sees a half-built map.
        synchronized (views) {
            for (ViewType key : views.keySet()) {
                lxBasicView view = views.get(key);
                if (null != view) {
                    // Detaches any children from an earlier build before the map is cleared;
                    // otherwise their references would be lost while they stayed attached. On the
                    // first call from a constructor the map is empty and this loop does nothing.
                    this.removeView(view);
                }
            }
            views.clear();

            // Both control layouts are created up front and kept attached, so switching type later
            // only changes visibility and callback rather than inflating views.
            views.put(ViewType.elxCtrlViewTypeFld, new lxFldCtrlView(this.context));
            views.put(ViewType.elxCtrlViewTypeUav, new lxUavCtrlView(this.context));

            // HashMap iteration order is unspecified, so the order in which the two children are
            // added, and thus their stacking order, is not fixed; setViewType leaves only one
            // visible.
            for (ViewType key : views.keySet()) {
                lxBasicView view = views.get(key);
                if (null != view) {
                    this.addView(view);
                }
            }
        }
        // Called outside the synchronized block because setViewType takes the lock itself. At this
        // point the callback is still null, so the selected child gets null until setCallback
        // runs.
        setViewType(ViewType.elxCtrlViewTypeFld);
        // Set last, after the children exist and one is selected, so setLayoutParams only starts
        // resizing children from here on.
        initialized = true;
    }

    /**
     * Class constructor
     * @param context
     */
    public lxCtrlView(@NonNull Context context) {
        // The super constructor runs before this class's field initializers, so the map is only
        // usable once super returns and initViews is called.
        super(context);
        /* Init child views */
        initViews(context);
    }

    /**
     * Class constructor
     * @param context
     * @param attrs
     */
    public lxCtrlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        /* Init child views */
        initViews(context);
    }

    /**
     * Class constructor
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public lxCtrlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Same child setup as the other constructors; each constructor path ends in initViews so
        // the object is never left without children.
        initViews(context);
    }

    /**
     * Arranges child views
     * @param params
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The parent gets its own layout params first; the children are then given the same width
        // and height.
        super.setLayoutParams(params);
        // Also covers calls made while the FrameLayout super constructor is still running, when
        // the views field is not yet assigned and locking on it would fail.
        if (false == initialized) {
            return;
        }
        synchronized (views) {
            for (ViewType key : views.keySet()) {
                lxBasicView view = views.get(key);
                if (null != view) {
                    // Each child, hidden or not, is placed at the origin with the parent's
                    // requested width and height, so switching type shows a child already sized to
                    // match.
                    CommonUtils.setViewLayout(0.0f, 0.0f, params.width, params.height, view);
                }
            }
        }
    }

    /**
     * Sets callback and hands it to the selected child view
     * @param callback   Callback
     */
    public  void setCallback(Callback callback) {
        // The field is inherited from lxBasicView; the wrapper keeps its own copy so it can hand
        // it to whichever child is selected later.
        this.callback = callback;
        // Re-applies the current selection so the new callback reaches the visible child only;
        // before initViews has selected a type this would hit the Nil check and do nothing.
        setViewType(this.viewType);
    }

    /**
     * Selects appro. control view type and set visibility for sub views
     * @param viewType
     */
    public void setViewType(ViewType viewType) {
        // Nil is not a real child, so selecting it is ignored and the previous selection,
        // visibility and callbacks stay unchanged.
        if (viewType == ViewType.elxCtrlViewTypeNil) {
            return;
        }
        synchronized (views) {
            // Assigned inside the lock so delegating methods never see a viewType that disagrees
            // with the visibility and callback state set in the loop.
            this.viewType = viewType;
            for (ViewType key : views.keySet()) {
                lxBasicView view = views.get(key);
                if (null != view) {
                    // A child counts as selected when its own getViewType() equals the requested
                    // type; the map key itself is not compared. For example selecting Uav shows
                    // the child that reports Uav and hides the one reporting Fld.
                    boolean isSelected = (view.getViewType() == this.viewType);
                    view.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                    // The hidden child loses the callback, so only the visible child can raise
                    // events to the listener.
                    view.callback = (isSelected ? callback : null);
                }
            }
        }
    }

    /**
     * Refreshes the selected child view
     */
    @Override
    public void refresh() {
        synchronized (views) {
            // Only the active child is refreshed; a hidden child is not updated here.
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                view.refresh();
            }
        }
    }

    /**
     * Reports the type the active child claims, not the stored key; with no child for the key, as
     * under Nil, the result is Nil.
     */
    @Override
    public ViewType getViewType() {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getViewType();
            }
        }
        return ViewType.elxCtrlViewTypeNil;
    }

    /**
     * From here on, each per-view setter follows one pattern: look up the active child under the
     * lock and forward the value; with no active child the call is silently dropped.
     */
    @Override
    public void setCtrlUdrlRLmode(boolean rlHand) {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                view.setCtrlUdrlRLmode(rlHand);
            }
        }
    }

    @Override
    public void setDeviceOrientation(int orientation) {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                view.setDeviceOrientation(orientation);
            }
        }
    }

    @Override
    public void setRecordText(String timeCode) {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                view.setRecordText(timeCode);
            }
        }
    }

    @Override
    public void setPathPercent(float pc_x, float pc_y) {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
               view.setPathPercent(pc_x,pc_y);
            }
        }
    }

    /**
     * Returns the XY roll flag of the selected child view
     * @return xyRollFlag
     */
    @Override
    public int getXyRollFlag() {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getXyRollFlag();
            }
        }
        // Zero is the fallback roll flag when no child is active.
        return 0;
    }
    @Override
    public void setRollBtnState(boolean state) {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                view.setRollBtnState(state);
            }
        }
    }

    @Override
    public void setUpBtnState(boolean state) {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                view.setUpBtnState(state);
            }
        }
    }

    @Override
    public void setDownBtnState(boolean state) {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                view.setDownBtnState(state);
            }
        }
    }

    @Override
    public void setStopBtnState(boolean state) {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                view.setStopBtnState(state);
            }
        }
    }

    @Override
    public void setRecordBtnState(boolean state) {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                view.setRecordBtnState(state);
            }
        }
    }

    @Override
    public void setHandFlowBtnState(boolean state) {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                view.setHandFlowBtnState(state);
            }
        }
    }

    @Override
    public void setPersonFlowBtnState(boolean state) {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                view.setPersonFlowBtnState(state);
            }
        }
    }

    @Override
    public void setPathBtnState(boolean state) {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                view.setPathBtnState(state);
            }
        }
    }

    @Override
    public void setHlBtnState(boolean state) {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                view.setHlBtnState(state);
            }
        }
    }

    @Override
    public void setGyoBtnState(boolean state) {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                view.setGyoBtnState(state);
            }
        }
    }

    @Override
    public void setOnoffBtnState(boolean state) {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                view.setOnoffBtnState(state);
            }
        }
    }

    @Override
    public void setMoreBtnState(boolean state) {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                view.setMoreBtnState(state);
            }
        }
    }

    @Override
    public void setMirrorBtnState(boolean state) {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                view.setMirrorBtnState(state);
            }

        }
    }

    @Override
    public void setVr3DBtnState(boolean state) {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                view.setVr3DBtnState(state);
            }
        }
    }

    @Override
    public void setSwCamBtnState(boolean state) {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                view.setSwCamBtnState(state);
            }
        }
    }

    @Override
    public void setGestureBtnState(boolean state) {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                view.setGestureBtnState(state);
            }
        }
    }

    @Override
    public void setVr3DBtnSel(boolean state) {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                view.setVr3DBtnSel(state);
            }
        }
    }


    /**
     * Sets the display scale on all child views
     * @param scale float
     * @param state int
     */
    @Override
    public void setDisplayScale(float scale, int state) {
        // Unlike the other setters, the scale is pushed to every child, so a hidden child already
        // has the current scale when it becomes visible.
        synchronized (views) {
            for (ViewType key : views.keySet()) {
                lxBasicView view = views.get(key);
                if (null != view) {
                    view.setDisplayScale(scale,state);
                }
            }
        }
    }

    /**
     * Each getter from here on reads from the active child only and returns a constant when there
     * is none, so a hidden child's state never leaks into the result.
     */
    @Override
    public boolean getGestureBtnState() {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getGestureBtnState();
            }
        }
        return false;
    }

    @Override
    public boolean getRollBtnState() {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getRollBtnState();
            }
        }
        return false;
    }

    @Override
    public boolean getUpBtnState() {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getUpBtnState();
            }
        }
        return false;
    }

    @Override
    public boolean getDownBtnState() {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getDownBtnState();
            }
        }
        return false;
    }

    @Override
    public boolean getStopBtnState() {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getStopBtnState();
            }
        }
        return false;
    }

    @Override
    public boolean getRecordBtnState() {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getRecordBtnState();
            }
        }
        return false;
    }

    /**
     * Speed is reported as an int, with 0 when no child is active.
     */
    @Override
    public int getSpeedBtnState() {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getSpeedBtnState();
            }
        }
        return 0;
    }

    @Override
    public boolean getHandFlowState() {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getHandFlowState();
            }
        }
        return false;
    }

    @Override
    public boolean getPathBtnState() {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getPathBtnState();
            }
        }
        return false;
    }

    @Override
    public boolean getHlBtnState() {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getHlBtnState();
            }
        }
        // This getter is the one boolean fallback that returns true instead of false.
        return true;
    }

    @Override
    public boolean getGyoBtnState() {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getGyoBtnState();
            }
        }
        return false;
    }

    @Override
    public boolean getOnoffBtnState() {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getOnoffBtnState();
            }
        }
        return false;
    }

    @Override
    public boolean getMoreBtnState() {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getMoreBtnState();
            }
        }
        return false;
    }

    @Override
    public boolean confirmGyoCheck (boolean waitState) {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.confirmGyoCheck(waitState);
            }
        }
        return false;
    }

    @Override
    public boolean getSwCamBtnState() {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getSwCamBtnState();
            }
        }
        return false;
    }



    @Override
    public boolean getMirrorBtnState() {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getMirrorBtnState();
            }
        }
        return false;
    }

    @Override
    public boolean getVr3DBtnState() {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getVr3DBtnState();
            }
        }
        return false;
    }

    @Override
    public boolean getHeadlessBtnState() {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getHeadlessBtnState();
            }
        }
        return false;
    }

    @Override
    public boolean getGyoCheckBtnState() {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getGyoCheckBtnState();
            }
        }
        return false;
    }

    @Override
    public boolean getBackBtnState() {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getBackBtnState();
            }
        }
        return false;
    }

    /**
     * Slider and tuning getters fall back to 0.5f when no child is active, the midpoint of a 0 to
     * 1 range.
     */
    @Override
    public float getTrSliderYpercent() {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getTrSliderYpercent();
            }
        }
        return 0.5f;
    }

    /**
     * Reports main view TR slider x pc
     * @return float
     */
    @Override
    public float getTrSliderXpercent() {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getTrSliderXpercent();
            }
        }
        return 0.5f;
    }

    /**
     * Returns main view EA slider x pc
     * @return float
     */
    @Override
    public float getEaSliderXpercent() {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getEaSliderXpercent();
            }
        }
        return 0.5f;
    }

    /**
     * Returns main view EA slider y pc
     * @return float
     */
    @Override
    public float getEaSliderYpercent() {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getEaSliderYpercent();
            }
        }
        return 0.5f;
    }

    /**
     * Returns PATH percent X value
     * @return float
     */
    @Override
    public float getPathPercentX() {
        // Path position falls back to 0.0f rather than the 0.5f midpoint used for sliders and
        // tunings.
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getPathPercentX();
            }
        }
        return 0.0f;
    }

    /**
     * Reports path percent y
     * @return float
     */
    @Override
    public float getPathPercentY() {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getPathPercentY();
            }
        }
        return 0.0f;
    }

    /**
     * Reports current TTuning percent value
     * @return float
     */
    @Override
    public float getTTuningVpercent() {
        // The four tuning getters share the 0.5f fallback, matching the slider getters above.
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getTTuningVpercent();
            }
        }
        return 0.5f;
    }

    /**
     * Reports current RTuning percent value
     * @return float
     */
    @Override
    public float getRTuningVpercent() {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getRTuningVpercent();
            }
        }
        return 0.5f;
    }

    /**
     * Reports current ATuning percent value
     * @return float
     */
    @Override
    public float getATuningVpercent() {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getATuningVpercent();
            }
        }
        return 0.5f;
    }

    /**
     * Reports current ETuning percent value
     * @return float
     */
    @Override
    public float getETuningVpercent() {
        synchronized (views) {
            lxBasicView view = views.get(this.viewType);
            if (null != view) {
                return view.getETuningVpercent();
            }
        }
        return 0.5f;
    }

}
