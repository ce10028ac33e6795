/*
 * A Button that keeps a selected flag and switches between two background resources and two text
 * colours to match it. The setSel family stores the resources and colours, records when the button
 * was selected, and reaches updateAppearance through setMode, while setEnable reruns it after
 * changing alpha and clickability. modeFlag chooses between setting a plain background resource
 * and handing both resources to CommonUtils.setStateBackground.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import unnamed.CommonUtils;

public class lxBtn extends Button {
    private Context context = null;
    private boolean selected = false;
    private boolean modeFlag = false;
    private boolean enabled = true;
    private int normalBg = 0;
    private int selectedBg = 0;

    /**
     * Time in milliseconds of the last switch to selected, reset to 0 when deselected.
     */
    public long selectTime = 0;
    public boolean flag = false;
    public Object tag = null;

    private int normalTextColor = 0;
    private int selectedTextColor = 0;


    public lxBtn(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public lxBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public lxBtn(@NonNull Context context, @Nullable AttributeSet attrs,@AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setSelWithBgs(boolean sel, int bg1, int bg2) {
        // Returns early when nothing changes, so repeated identical calls neither reapply the
        // background nor refresh selectTime.
        if (selected == sel && normalBg == bg1 && selectedBg == bg2) {
            return;
        }
        normalBg = bg1;
        selectedBg = bg2;
        setSel(sel);
    }

    public void setSelWithBgsAndMode(boolean sel, boolean mode, int bg1, int bg2) {
        if (selected == sel && normalBg == bg1 && selectedBg == bg2 && modeFlag == mode) {
            return;
        }
        normalBg = bg1;
        selectedBg = bg2;
        modeFlag = mode;
        setSel(sel);
    }

    public void setSelWithColors(boolean sel, boolean mode, int color1, int color2) {
        // Unlike the other setters this has no early return, so each call reapplies the appearance
        // and refreshes selectTime.
        modeFlag = mode;
        normalTextColor = color1;
        selectedTextColor = color2;
        setSel(sel);
    }

    public boolean getSel() {
        return selected;
    }

    public boolean toggleSel() {
        setSel(!selected);
        return selected;
    }

    public void setSel(boolean sel) {
        selected = sel;
        selectTime = selected ? System.currentTimeMillis() : 0;
        // Without a context no appearance is applied, though the flag and selectTime are already
        // updated.
        if (context == null) {
            return;
        }
        setMode(modeFlag);
    }

    public boolean getIsEnable() {
        return enabled;
    }

    public void setEnable(boolean enable) {
        enabled = enable;
        setClickable(enable);
        setAlpha(enable ? 1.0f : 0.3f);
        updateAppearance(modeFlag);
    }

    public void setMode(boolean mode) {
        modeFlag = mode;
        updateAppearance(modeFlag);
    }

    private void updateAppearance(boolean modeFlag) {
        // Ids of 0 in both slots mean no backgrounds were given, so the current background is left
        // as it is.
        if (selectedBg != 0 || normalBg != 0) {
            if (modeFlag) {
                if (selected) {
                    setBackgroundResource(selectedBg);
                } else {
                    setBackgroundResource(normalBg);
                }
            } else {
                if (selected) {
                    // Argument order follows the selection: the current state's resource goes
                    // first and the other one second.
                    CommonUtils.setStateBackground(context, this, selectedBg, normalBg);
                } else {
                    CommonUtils.setStateBackground(context, this, normalBg, selectedBg);
                }
            }
        }
        // Text colours are applied only to a button that has text and colours set for it.
        if (!TextUtils.isEmpty(getText()) && (normalTextColor != 0 || selectedTextColor != 0)) {
            if (selected) {
                setTextColor(selectedTextColor);
            } else {
                setTextColor(normalTextColor);
            }
        }
    }
}
