/*
 * Builds a horizontal slider from an inflated layout, with a minus button on the left, a track
 * with a thumb and an orange fill in the middle, a plus button on the right, and an optional
 * numeric title. setLayoutParams sizes every part from the given pixel width and height, and
 * caches trackWidth, thumbSize and layoutHeight for setValue. Taps on the buttons step the value
 * by one. A drag that starts near the thumb maps the finger position onto the range through
 * setOfsetX. All of these paths end in setValue, which clamps and truncates the value, and the
 * listener is told after a button tap or when a drag ends.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.lcfld.nehemehawk.R;

import java.util.Locale;

import unnamed.CommonUtils;

public class lx2bSlider extends FrameLayout implements View.OnClickListener {
    public interface OnValueChangeListener {
        void onValueChanged(lx2bSlider slider);
    }

    private Context context = null;
    private View rootView = null;
    private FrameLayout sliderView = null;
    private View sliderBg = null;
    private View highlightView = null;
    private ImageView thumb = null;
    private FrameLayout leftButton = null;
    private ImageView leftImage = null;
    private TextView title = null;
    private FrameLayout rightButton = null;
    private ImageView rightImage = null;

    /**
     * Called after each button tap and when a drag is released, not on every move, so observers
     * see one update per gesture.
     */
    public OnValueChangeListener listener = null;

    float viewWidth = 0;
    float viewHeight = 0;
    float trackWidth = 0;
    float layoutHeight = 0;
    float thumbSize = 0;
    public float maxValue = 64;
    public float minValue = 0;
    /**
     * Initializers run top to bottom, so maxValue and minValue are already set here and value
     * starts at (64 - 0) / 2 = 32.
     */
    public float value = (maxValue - minValue) / 2.0f;
    public boolean enabled = true;
    /**
     * Decided on ACTION_DOWN and kept for the rest of the gesture; MOVE and UP events only move
     * the thumb while it is true.
     */
    public boolean dragging = false;

    public lx2bSlider(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lx2bSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lx2bSlider(@NonNull Context context, @Nullable AttributeSet attrs,@AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflated with attachToRoot true, so the returned rootView is this slider and the lookups
        // below search its new children.
        rootView = LayoutInflater.from(context).inflate(R.layout.lx_2b_slder, this, true);
        sliderView = rootView.findViewById(R.id.lx2bSlderView);
        sliderBg = rootView.findViewById(R.id.lx2bSlderViewBg);
        highlightView = rootView.findViewById(R.id.lx2bSlderViewQj);
        highlightView.setVisibility(GONE);

        thumb = rootView.findViewById(R.id.lx2bSlderViewThImg);
        leftButton = rootView.findViewById(R.id.lx2bSlderViewLBtn);
        leftImage = rootView.findViewById(R.id.lx2bSlderViewLimg);
        title = rootView.findViewById(R.id.lx2bSlderViewTitle);
        title.setVisibility(GONE);
        rightButton = rootView.findViewById(R.id.lx2bSlderViewRBtn);
        rightImage = rootView.findViewById(R.id.lx2bSlderViewRimg);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative, so only explicit pixel sizes reach the
        // layout code; otherwise the cached sizes keep their previous values, 0 at first.
        if (params.width < 0 || params.height < 0) {
            return;
        }
        viewWidth = params.width;
        viewHeight = params.height;
        float templWidth = params.width;
        float templHeight = params.height;

        // All parts scale from the height: a 400 x 80 px slider gives a 20 px bar, a 40 px thumb,
        // a 24 px title, 72 px button images in 79.2 px button areas, and 400 - 2 * 79.2 = 241.6
        // px for the track.
        float sliderHeight = templHeight / 4;
        float thumbSize = templHeight * 0.5f;
        float titleHeight = templHeight * 0.3f;
        float bottonSize = Math.min(templWidth, templHeight) * 0.9f;
        float bottonWidth = bottonSize * 1.1f;
        float sliderWidth = templWidth - bottonWidth * 2;

        // Cached because setValue also runs outside layout and needs the track and thumb sizes.
        this.thumbSize = thumbSize;
        this.trackWidth = sliderWidth;
        this.layoutHeight = templHeight;

        CommonUtils.setViewLayout(0, 0, templWidth, titleHeight, title);
        CommonUtils.setViewLayout(bottonWidth, (templHeight - templHeight) / 2, sliderWidth, templHeight, sliderView);
        CommonUtils.setViewLayout(0, (templHeight - sliderHeight) / 2, sliderWidth, sliderHeight, sliderBg);
        CommonUtils.setViewLayout(0, (templHeight - sliderHeight) / 2, sliderWidth, sliderHeight, highlightView);
        CommonUtils.setViewLayout(0, (templHeight - thumbSize) / 2, thumbSize, thumbSize, thumb);
        CommonUtils.setViewLayout(0, 0, bottonWidth, templHeight, leftButton);
        CommonUtils.setViewLayout(templWidth - bottonWidth, 0, bottonWidth, templHeight, rightButton);
        CommonUtils.setViewLayout((bottonWidth - bottonSize) / 2, (templHeight - bottonSize) / 2, bottonSize, bottonSize, leftImage);
        CommonUtils.setViewLayout((bottonWidth - bottonSize) / 2, (templHeight - bottonSize) / 2, bottonSize, bottonSize, rightImage);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight * 0.8f);
        CommonUtils.setRoundedBackground(0xff00aca9, 0, 0, thumbSize / 2.0f, thumb);
        CommonUtils.setRoundedBackground(0xffffffff, 0, 0, sliderHeight / 2.0f, sliderBg);
        CommonUtils.setRoundedBackground(0xffff7200, 0, 0, sliderHeight / 2.0f, highlightView);
        // Re-places the thumb and fill for the new sizes, re-clamping and truncating the current
        // value on the way.
        setValue(value);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            // Steps by one and lets setValue clamp, so at a limit the value stays put but the
            // listener is still called.
            case R.id.lx2bSlderViewLBtn: setValue(value - 1.0f); break;
            case R.id.lx2bSlderViewRBtn: setValue(value + 1.0f); break;
            default: return;
        }
        if (this.listener != null) {
            this.listener.onValueChanged(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // super.onTouchEvent has already seen the event; returning false on ACTION_DOWN means the
        // rest of that gesture is not delivered here.
        if (!enabled) {
            return false;
        }
        float evx;

        // Measured from the left edge of sliderView, the same origin setOfsetX maps from, so 0 is
        // the start of the track.
        evx = event.getX() - sliderView.getLeft();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                float thumbSize = thumb.getWidth();
                sliderBg.getWidth();
                float centerX = thumb.getX() + thumbSize / 2.0f;
                // Example: a 40 px thumb at x = 100 has its centre at 120 and a reach of 60, so
                // only touches with 60 < evx < 180 start a drag; any other down resets dragging to
                // false.
                float range = thumbSize * 1.5f;
                // only start dragging when the touch lands near the thumb
                dragging = evx > centerX - range && evx < centerX + range;
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    setOfsetX(evx);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // The release position is applied before the listener runs, so the listener
                    // reads the final value.
                    setOfsetX(evx);
                    if (listener != null) {
                        listener.onValueChanged(this);
                    }
                }
                break;
        }
        // Consuming every event while enabled keeps MOVE and UP coming after DOWN, even when the
        // down missed the thumb.
        return true;
    }

    public void setRange(float min, float max) {
        // Arguments are ordered here, so setRange(100, 10) gives min 10 and max 100; the current
        // value is then re-clamped into the new range.
        maxValue = Math.max(min, max);
        minValue = Math.min(min, max);
        setValue(value);
    }

    public void setTitleShow(boolean show) {
        title.setVisibility(show ? VISIBLE : GONE);
    }

    public void setEnable(boolean enabled) {
        // onTouchEvent checks this flag and the buttons lose clickability, so neither drags nor
        // taps change the value while disabled.
        this.enabled = enabled;
        setAlpha(this.enabled ? 1.0f : 0.3f);
        setClickable(this.enabled);
        leftButton.setClickable(this.enabled);
        rightButton.setClickable(this.enabled);
    }

    /**
     * Uses the laid-out widths, so the thumb's left edge travels from 0 to bg width minus thumb
     * width; with 241.6 and 40, right is 201.6 and evx = 50.4 on a 0..64 range gives 16.
     */
    private void setOfsetX(float evx) {
        float thumbSize = thumb.getWidth();
        float right = sliderBg.getWidth() - thumbSize;
        if (evx <= 0) {
            evx = 0;
        } else if (evx >= right) {
            evx = right;
        }
        float value = evx / right * (maxValue - minValue) + minValue;
        setValue(value);
    }

    public float getPercent() {
        // Fraction of the range, 0 at minValue and 1 at maxValue; 16 on 0..64 gives 0.25.
        return (value - minValue) / (maxValue - minValue);
    }

    public void setValue(float value) {
        if (value <= minValue) {
            value = minValue;
        } else if (value >= maxValue) {
            value = maxValue;
        }
        // The cast truncates toward zero, so the slider only holds whole numbers: 10.7 becomes 10
        // and -3.5 becomes -3.
        this.value = (int)value;

        float thumbSize = this.thumbSize;
        float range = trackWidth - thumbSize;
        // Spans trackWidth minus thumbSize so the thumb stays inside the track; with 241.6 and 40,
        // value 32 on 0..64 gives 100.8. Before layout both sizes are 0 and the thumb sits at 0.
        float thumbX = (this.value - minValue) / (maxValue - minValue) * range;
        thumb.setX(thumbX);
        // Locale.ENGLISH keeps the digits in ASCII whatever the device locale.
        title.setText(String.format(Locale.ENGLISH, "%.0f", this.value));

        float sliderHeight = layoutHeight / 4;
        float templHeight = layoutHeight;
        // The fill runs from the track start to the thumb centre, e.g. 100.8 + 20 = 120.8 px wide.
        CommonUtils.setViewLayout(0, (templHeight - sliderHeight) / 2, thumbX + thumbSize / 2.0f, sliderHeight, highlightView);
    }
}
