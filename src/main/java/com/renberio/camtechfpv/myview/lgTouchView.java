/*
 * Turns horizontal drags into a value clamped between minValue and maxValue and reports it to the
 * listener with state 1 on press, 2 while moving and 3 on release. Each move converts the value to
 * a pixel offset across trackWidth, adds the finger's x change and converts it back. trackWidth is
 * set only through setLayoutParams, so dragging before that has no width to scale against.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lcfld.nehemehawk.R;

public class lgTouchView extends FrameLayout {
    public interface TouchViewListener {
        void onTouchValue(float value, int state); //1 仅开始，2按住滑动，3抬起
    }

    public TouchViewListener listener = null;

    public boolean enabled = true;
    public int state = 0;  //0未开始，1划的开始，2划的过程，3划的结束
    public float maxValue = 1;
    public float minValue = 0;
    public float value = 0;
    private float trackWidth = 0;
    private float trackHeight = 0;
    private FrameLayout touchLayout = null;
    private float lastX = 0;

    public lgTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchLayout = LayoutInflater.from(context).inflate(R.layout.view_touch, this, true).findViewById(R.id.View_TouchLayout);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        int w = params.width;
        int h = params.height;
        // Negative sizes such as MATCH_PARENT leave the previous track size unchanged.
        if (w < 0 || h < 0)
            return;

        trackWidth = params.width;
        trackHeight = params.height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        if (!enabled) return true;

        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                state = 1;
                lastX = x;
                break;

            case MotionEvent.ACTION_MOVE:
                state = 2;
                // With range 0..1, track 500 and value 0.5, the offset is 250 px; a 50 px move
                // gives 300 px, which converts back to 0.6.
                value = (value-minValue)/(maxValue - minValue)*trackWidth;
                value += (x-lastX);
                value = value/trackWidth*(maxValue-minValue) + minValue;
                if (value < minValue) value = minValue;
                else if(value > maxValue) value = maxValue;
                lastX = x;
                break;

            case MotionEvent.ACTION_UP:
                state = 3;
                break;

            // Other actions, such as ACTION_CANCEL, reset state to 0, and no callback is made for
            // them.
            default:
                state = 0;
                break;
        }

        if (listener != null && state > 0) {
            listener.onTouchValue(value, state);
        }

        return true;
    }
}
