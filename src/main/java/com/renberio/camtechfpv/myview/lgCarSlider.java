/*
 * A stepping slider holding a value from 0 to 64 that starts at 32. A tap on the left half steps
 * down by one and a tap on the right half steps up, plays one of two sounds depending on whether
 * the result is 32, and the listener gets the value when the finger lifts. setLayoutParams derives
 * the thumb width and side margins from the assigned width and moves the thumb through setValue,
 * so the thumb is placed correctly only after layout params pass through that override.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lcfld.nehemehawk.R;
import com.renberio.camtechfpv.MyApplication;

import java.util.Locale;

public class lgCarSlider extends RelativeLayout {
    public interface CarSliderListener {
        void onValueChanged(lgCarSlider slider, float value);
    }

    /**
     * When false, touches are still consumed but change nothing and reach no listener.
     */
    public boolean enabled = true;
    private Context context;
    private float thumbMargin = 0;
    private float sliderWidth = 1;
    private float thumbWidth = 1;
    private float value = 32;
    private FrameLayout thumbLayout = null;
    private TextView valueText = null;

    public CarSliderListener listener = null;

    public lgCarSlider(Context context) {
        super(context);
        inflateLayout(context);
    }

    public lgCarSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public lgCarSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    public void inflateLayout(Context context) {
        this.context = context;
        // Inflates with attachToRoot true, so the slider's layout becomes this view's children;
        // the thumb and label are found in it and the label shows the starting value.
        View view = LayoutInflater.from(context).inflate(R.layout.lg_car_slider, this, true);
        thumbLayout = view.findViewById(R.id.sliderth_layout);
        valueText = view.findViewById(R.id.slidertext);
        valueText.setText(String.format(Locale.ENGLISH, "%d", (int) value));
    }

    /**
     * Scales everything from the given size; for example width 588 and height 100 give a thumb
     * about 11 px wide, margins of about 67 px and a 40 px label.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        int w = params.width;
        int h = params.height;

        sliderWidth = params.width;
        thumbWidth = sliderWidth * 0.018707482f;
        thumbMargin = sliderWidth * 0.11394558f;

        float d = Math.min(w, h) * 0.4f;
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, d);

        // The thumb is as tall as the slider; its horizontal place comes from setX in setValue,
        // not from margins.
        RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams((int)thumbWidth, params.height);
        rparams.setMargins(0, 0, 0, 0);
        thumbLayout.setLayoutParams(rparams);
        setValue(value);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        if (!enabled) return true;

        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only ACTION_DOWN changes the value, so a drag across the slider still moves it
                // by one step.
                if( x < (sliderWidth/2.0f) )
                    setValue(value-1);
                else
                    setValue(value+1);
                // Compares after setValue has clamped, so a tap beyond either end still plays a
                // sound although the value stays at 0 or 64.
                if (((int)value) == 32) {
                    MyApplication.playSound(3, 0);
                } else {
                    MyApplication.playSound(2, 0);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reported on release or cancel, even when the step was clamped and the value did
                // not change.
                if (listener != null)
                    listener.onValueChanged(this, getValue());
                break;
        }
        return true;
    }


    public float getValue() {
        return value;
    }

    /**
     * Clamps to 0..64 and maps the value onto the thumb's travel, the slider width minus the thumb
     * and both margins; with width 588 the travel is 443, so value 32 puts the thumb at 221.5 + 67
     * = 288.5.
     */
    public void setValue(float v) {
        float min = 0, max = 64;
        if (v < min)
            v = min;
        else if (v > max)
            v = max;

        value = v;

        float w = (value - min)/(max - min)*(sliderWidth - thumbWidth - thumbMargin*2);
        w += thumbMargin;
        thumbLayout.setX(w);

        // Rounds to a whole number for the label.
        String text = String.format(Locale.ENGLISH,"%.0f", value);
        valueText.setText(text);
    }

    /**
     * Value as a fraction of the 0..64 range, for example 32 gives 0.5.
     */
    public float getSeekPrecent() {
        float min = 0, max = 64;
        float p = (value - min)/(max - min);
        return p;
    }

    /**
     * Turns an x position into a value by clamping it so the thumb's center stays inside the
     * travel, then scaling; with width 588, x 288.5 gives (288.5 - 5.5 - 67) / 443 * 64, about
     * 31.2. Before layout the travel is 1 - 1 - 0 = 0, so it logs and returns.
     */
    private void setValueOffsetX(float x) {
        float offsetWidth = sliderWidth - thumbWidth - thumbMargin*2;
        if (offsetWidth <= 0) {
            Log.e("setValueOffsetX()", "OffsetWidth 异常: " + offsetWidth);
            return;
        }

        float offsetx = x;
        if (offsetx < thumbWidth/2 + thumbMargin)
            offsetx = thumbWidth/2 + thumbMargin;
        else if (offsetx > sliderWidth - thumbWidth/2 - thumbMargin)
            offsetx = sliderWidth - thumbWidth/2 - thumbMargin;

        float min = 0, max = 64;
        value = (offsetx - thumbWidth/2 - thumbMargin)/(offsetWidth)*(max - min) + min;

        setValue(value);
    }

}
