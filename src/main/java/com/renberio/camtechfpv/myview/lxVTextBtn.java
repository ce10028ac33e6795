/*
 * A vertical button with an icon above a label that fills the shorter side of the view. setup
 * stores an icon and colour for the normal and the selected state, and applySelected swaps between
 * them. layoutContent splits the square area by imageRatio whenever the size or ratio changes.
 * Clicks on the inner view pass a time debounce before reaching the listener.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lcfld.nehemehawk.R;

import unnamed.CommonUtils;

public class lxVTextBtn extends FrameLayout implements View.OnClickListener {
    
    public interface OnVTextBtnClickListener {
        void onItemClick(lxVTextBtn view);
    }
    
    private Context     context         = null;
    private View        mainView        = null;
    private ImageView     iconView        = null;
    private TextView  labelView       = null;
    private boolean     selected        = false;
    
    /**
     * -1 means no icon; applySelected treats any id that is not positive as no image.
     */
    private int         normalIcon          = -1;
    private int         selectedIcon        = -1;
    private int         normalColor         = 0;
    private int         selectedColor       = 0;
    public  OnVTextBtnClickListener listener = null;
    private float       paddingStart        = 0;
    private float       paddingEnd          = 0;
    /**
     * The share of the square area given to the icon; the label gets the rest.
     */
    private float       imageRatio          = 0.6f;
    private float       viewWidth           = 0;
    private float       viewHeight          = 0;
    
    private long        lastClickTime   = 0;
    /**
     * The minimum gap in milliseconds between accepted clicks.
     */
    private long        clickInterval   = 10;
    
    public lxVTextBtn(@NonNull Context context) {
        super(context);
        init(context);
    }
    
    public lxVTextBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public lxVTextBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    private void init(Context context) {
        this.context = context;
        View    view = LayoutInflater.from(context).inflate(R.layout.lx_v_text_btn, this, true);
        mainView  = view.findViewById(R.id.lxVTextBtn_mainView);
        iconView  = view.findViewById(R.id.lxVTextBtn_img     );
        labelView = view.findViewById(R.id.lxVTextBtn_text    );
        mainView.setOnClickListener(this);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }
    
    /**
     * Applies the current selection state immediately, so the new icons and colours show without
     * another call. It does nothing if inflation left either view missing.
     */
    public void setup(int normalIcon, int selectedIcon, String text, int normalColor, int selectedColor) {
        if (iconView == null || labelView == null) return;
        
        this.normalIcon = normalIcon;
        this.selectedIcon = selectedIcon;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        labelView.setText(text);
        applySelected(selected);
    }
    
    public void applySelected(boolean value) {
        this.selected = value;
        int iconId = normalIcon;
        int textColor = normalColor;
        if (this.selected) {
            iconId    = selectedIcon;
            textColor = selectedColor;
        }
        if (iconId > 0) iconView.setImageResource(iconId);
        else iconView.setImageResource(0);
        labelView.setTextColor(textColor);
    }
    
    public void setImgSel(float ratio) {
        // Until a size is known, layoutContent returns early; the ratio is used at the next
        // setLayoutParams.
        this.imageRatio = ratio;
        layoutContent(viewWidth, viewHeight);
    }
    
    @Override
    public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width < 0 || params.height < 0) return;
        
        viewWidth  = params.width;
        viewHeight = params.height;
        layoutContent(viewWidth, viewHeight);
    }
    
    /**
     * The content is centred vertically only. For example, 200×120 with the default 0.6 ratio
     * gives a 72 px icon band, a 48 px label band and a 32 px text size at offset 0, while 120×200
     * gives the same bands starting at y=40.
     */
    private void layoutContent(float width, float height) {
        if (width <= 0 || height <= 0) return;
        
        float size_plus = paddingStart + paddingEnd;
        float size_min  = Math.min(width, height) - size_plus;
        float   imageSize = size_min * imageRatio;
        float   textSize  = size_min - imageSize;
        float   offset    = (height - size_min) / 2.0f;
        CommonUtils.setViewLayout(0,         offset, width, imageSize, iconView);
        CommonUtils.setViewLayout(0, offset + imageSize, width, textSize , labelView);
        labelView.setTextSize(  TypedValue.COMPLEX_UNIT_PX, textSize / 1.5f);
    }
    
    public void setClickTimeOut(long milliseconds) { clickInterval = milliseconds; }
    
    @Override
    public void onClick(View v) {
        /////////////////////// Check Click interval /////////////////
        long    thisClickTime = System.currentTimeMillis();
        // Clicks within clickInterval ms of the last accepted click are dropped, including one at
        // exactly the interval. A dropped click does not move lastClickTime. For example, with a
        // 10 ms interval, clicks at 1000 and 1008 keep only the first.
        if (thisClickTime - lastClickTime <= clickInterval) return;
        lastClickTime = thisClickTime;
        
        // Only mainView registered this listener, so this check matches every click that gets this
        // far.
        if (v.getId() == R.id.lxVTextBtn_mainView) {
            if (listener != null) listener.onItemClick(this);
        }
    }

}
