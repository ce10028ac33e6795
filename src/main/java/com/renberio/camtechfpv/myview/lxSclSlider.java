/*
 * A horizontal slider made of a background track, a thumb and a value label, all laid out from the
 * size given in setLayoutParams. Its position is stored as percent in [0,1] and maps linearly onto
 * [minScale,maxScale]; the label shows that value through toDisplayScale. Until layout params
 * arrive, trackLength is 0, so setValue places the thumb at 0. Touch moves drive setValue and
 * report states to the listener.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lcfld.nehemehawk.R;

import java.util.Locale;

import unnamed.CommonUtils;

public class lxSclSlider extends FrameLayout {
    
    public interface OnSliderChangeListener {
        /**
         * state is 1 on touch down, 2 on each move, and 0 on up or cancel.
         */
        void onSliderStateChanged(lxSclSlider view, int state);
    }
    
    private Context   context  = null;
    private View          rootView = null;
    private FrameLayout bgView   = null;
    private FrameLayout thumbView= null;
    private TextView  valueText= null;
    
    public OnSliderChangeListener listener = null;
    public float    trackHeight = 0.0f;
    public float    trackLength = 0.0f;
    public float    thumbWidth  = 40.0f;
    public float    thumbHeight = 40.0f;
    public float    viewWidth   = 40.0f;
    public float    textSize    = 15.0f;
    private float   maxScale    = 5.9f;
    private float   minScale    = 1.0f;
    private float   percent     = 0.0f;             // value = minScale + (maxScale - minScale) * percent.
    public  boolean enabled     = true;
    private float   dragOffset  = 0.0f;
    private float   lastTouchX  = 0.0f;
    
    public lxSclSlider(@NonNull Context context) {
        super(context);
        initViews(context);
    }
    
    public lxSclSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    
    public lxSclSlider(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
    
    private void  initViews(Context context) {
        this.context  = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.lx_sclslder, this, true);
        bgView   = rootView.findViewById(R.id.lxSclSliderBgView);
        thumbView= rootView.findViewById(R.id.lxSclSliderThView);
        valueText= rootView.findViewById(R.id.lxSclSliderText  );
        // The label is hidden until a touch or setScaledValue shows it.
        valueText.setVisibility(GONE);
    }
    
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        
        // Negative sizes are the MATCH_PARENT or WRAP_CONTENT constants, so no geometry can be
        // derived from them.
        if (params.width < 0 || params.height < 0) return;
        float   viewWidth  = params.width;
        float   viewHeight = params.height;
        
        float   bgViewHeight  = viewWidth * 0.057416268f;
        float   thumbViewSize = (thumbWidth = thumbHeight = bgViewHeight * 1.5625f);
        float   bgTrackHeight = trackHeight = viewHeight;
        trackLength = viewWidth - thumbWidth;
        float   bgTrackWidth  = viewWidth  - thumbViewSize * 0.85f;
        float   textTrackHeight = textSize   = viewHeight * 0.4f;
        
        this.viewWidth = viewWidth;
        
        // The background is inset by 0.85 of half a thumb on the left, and it is vertically
        // centred on the thumb, which sits at the bottom of the view.
        CommonUtils.setViewLayout(thumbViewSize * 0.85f / 2, bgTrackHeight - thumbViewSize + (thumbViewSize - bgViewHeight) / 2, bgTrackWidth, bgViewHeight, bgView);
        CommonUtils.setViewLayout(0, 0, viewWidth, textTrackHeight, valueText);
        
        valueText.setTextSize(  TypedValue.COMPLEX_UNIT_PX, textTrackHeight * 0.8f);
        
        // Reapplies the stored percent so the thumb moves to the new geometry.
        setValue(percent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if ( !enabled ) return false;
        
        // Subtracting half the thumb width puts the thumb's centre under the finger. For example,
        // with a 37.5 px thumb and a 380.5 px track, a touch at x=209 gives 190.25/380.5 = 0.5.
        float   ex = event.getX() - thumbWidth / 2;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            if (listener != null) listener.onSliderStateChanged(this, 1);
            valueText.setVisibility(VISIBLE);
        } break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
            if (listener != null) listener.onSliderStateChanged(this, 0);
            valueText.setVisibility(GONE);
        } break;
        case MotionEvent.ACTION_MOVE: {
            // Only moves change the value; a touch down shows the label but leaves the thumb where
            // it is.
            setValue(ex / trackLength);
            if (listener != null) listener.onSliderStateChanged(this, 2);
        } break;
        }
        
        return true;
    }
    
    public void setEnable(boolean enabled) {
        this.enabled = enabled;
        setAlpha(this.enabled ? 1.0f : 0.3f);
        setClickable(this.enabled);
    }
    
    /**
     * For example, a percent of 0.5 gives 1 + 4.9×0.5 = 3.45.
     */
    public float getValue() {
        return percent * (maxScale - minScale) + minScale;
    }
    
    public float getPercent() { return percent; }
    
    /**
     * This is the inverse of getValue; out-of-range values are clamped by setValue. A state of 0
     * hides the label, and any other state shows it.
     */
    public void setScaledValue(float value, int state) {
        float       pct = (value - minScale) / (maxScale - minScale);
        setValue(pct);
        
        valueText.setVisibility( state == 0 ? GONE : VISIBLE );
    }
    
    public void setValue(float pct) {
        // Clamps into [0,1], so the thumb never leaves the track.
        if  (pct <= 0) pct = 0; else
        if  (pct >= 1) pct = 1;
        this.percent = pct;
        
        CommonUtils.setViewLayout(trackLength * this.percent, trackHeight - thumbHeight, thumbWidth, thumbHeight, thumbView);
        
        float   value = getValue();
        value = toDisplayScale(value);
        valueText.setText( String.format(Locale.ENGLISH, "x%.1f", value) );
    }
    
    /**
     * Clamps to [minScale,maxScale], then stretches by 10. For example, 3.45 becomes 25.5 and is
     * shown as "x25.5", and the full range displays as 1 to 50.
     */
    public float toDisplayScale(float value) {
        if  (value < minScale) value = minScale; else
        if  (value > maxScale) value = maxScale;
        return 1 + (value - 1) * 10;
    }
    
}
