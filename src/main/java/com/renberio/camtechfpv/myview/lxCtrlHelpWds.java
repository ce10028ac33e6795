/*
 * Shows a help overlay: a black rounded panel holding a title, three tips, two pictures and an OK
 * button, all built in code by init with the static createTextView and createImageView helpers.
 * setLayoutParams centres the panel inside the given size, places every child on a grid derived
 * from the panel height and scales the text to it. Tapping OK hides the overlay, while taps
 * elsewhere on it are consumed and ignored.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lcfld.nehemehawk.R;

import unnamed.CommonUtils;

public class lxCtrlHelpWds extends FrameLayout implements View.OnClickListener {
    public interface OnHelpListener {
    }

    private Context context = null;
    private FrameLayout panel = null;
    private TextView titleView = null;
    private TextView tip1View = null;
    private TextView tip2View = null;
    private TextView tip3View = null;
    private TextView okButton = null;
    private ImageView image1View = null;
    private ImageView image2View = null;


    public OnHelpListener listener = null;

    public lxCtrlHelpWds(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxCtrlHelpWds(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxCtrlHelpWds(@NonNull Context context, @Nullable AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(@NonNull Context context) {
        this.context = context;

        panel = new FrameLayout(this.context);
        addView(panel);

        panel.setBackgroundColor(0xff000000);

        titleView = createTextView(this.context, panel, this.context.getString(R.string.ctrl_help_wds_Title), 0xffffffff, -1, null);
        tip1View = createTextView(this.context, panel, this.context.getString(R.string.ctrl_help_wds_Tip1), 0xffffffff, -1, null);
        tip2View = createTextView(this.context, panel, this.context.getString(R.string.ctrl_help_wds_Tip2), 0xffffffff, -1, null);
        tip3View = createTextView(this.context, panel, this.context.getString(R.string.ctrl_help_wds_Tip3), 0xffffffff, -1, null);
        // Gravity 0 centres the label, and passing this as listener makes OK the only clickable
        // child.
        okButton = createTextView(this.context, panel, this.context.getString(R.string.ctrl_help_wds_OkByn), 0xff000000, 0, this);

        image1View = createImageView(this.context, panel, R.drawable.ctrl_help_wds_1, true);
        image2View = createImageView(this.context, panel, R.drawable.ctrl_help_wds_2, true);

        // A click listener makes the whole overlay clickable, so taps on it are consumed instead
        // of reaching views behind; onClick ignores them because only okButton hides it.
        this.setOnClickListener(this);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Negative sizes are MATCH_PARENT or WRAP_CONTENT; without explicit pixels no layout is
        // done.
        if (params.width < 0 || params.height < 0) return;

        float p_width_scale = 0.6f;
        float p_height_scale = 0.7f;

        float templWidth = params.width;
        float templHeight = params.height;
        // The panel takes 60% by 70% of the given size. For 1000 x 600 px: panel 600 x 420,
        // cellHigh 52.5, padding 26.25, tips 78.75, 183.75 and 63 high, pictures 136.5 x 105, text
        // column 600 - 52.5 - 136.5 = 411 wide, OK button 150 x 42.
        float panelWidth = p_width_scale * templWidth;
        float panelHeight = p_height_scale * templHeight;
        float cellHigh = panelHeight / 8.0f;
        float cellPadding = cellHigh * 0.5f;
        float tip1Height = cellHigh * 1.5f;
        float tip2Height = cellHigh * 3.5f;
        float tip3Height = cellHigh * 1.2f;
        float cellIW = cellHigh * 2.0f * 1.3f;
        float cellIH = cellHigh * 2.0f;
        float cellTextWidth = panelWidth - cellPadding * 2 - cellIW;
        float okBtnHgith = cellHigh * 0.8f;
        float okBtnWidth = panelWidth * 0.25f;


        // The panel gets cellPadding of extra height below panelHeight, and the OK button is
        // placed at the bottom of that strip.
        CommonUtils.setViewLayout((templWidth - panelWidth) / 2, (templHeight - panelHeight) / 2, panelWidth, panelHeight + cellPadding, panel);
        CommonUtils.setViewLayout(cellPadding, cellPadding, panelWidth, cellHigh, titleView);
        // Rows stack downward, each top being the padding plus the heights above it, so title and
        // tips use 7.7 of the 8 cell heights.
        CommonUtils.setViewLayout(cellPadding, cellPadding + cellHigh, cellTextWidth, tip1Height, tip1View);
        // The first picture sits right of tip 1, top-aligned with it; the second is centred
        // vertically on the taller tip 2 block.
        CommonUtils.setViewLayout(cellPadding + cellTextWidth, cellPadding + cellHigh, cellIW, cellIH, image1View);
        CommonUtils.setViewLayout(cellPadding, cellPadding + cellHigh + tip1Height ,cellTextWidth, tip2Height, tip2View);
        CommonUtils.setViewLayout(cellPadding + cellTextWidth, cellPadding + cellHigh + tip1Height + (tip2Height - cellIH) / 2, cellIW, cellIH, image2View);
        // Tip 3 spans the full inner width with no picture beside it.
        CommonUtils.setViewLayout(cellPadding, cellPadding + cellHigh + tip1Height + tip2Height, panelWidth - cellPadding * 2, tip3Height, tip3View);
        CommonUtils.setViewLayout((panelWidth - okBtnWidth) / 2, panelHeight + cellPadding - okBtnHgith + 0.5f, okBtnWidth, okBtnHgith, okButton);

        // Sizes are in pixels and tied to cellHigh, so the text scales with the overlay.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellHigh * 0.65f);
        tip1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellHigh * 0.45f);
        tip2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellHigh * 0.45f);
        tip3View.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellHigh * 0.45f);
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, okBtnHgith * 0.6f);
        float radis = cellHigh * 0.3f;
        CommonUtils.setRoundedBackground(0xff000000, 0, 0, radis, panel);
        CommonUtils.setBackgroundWithRadii(0xffffffff, 0, 0, new float[] {
                radis, radis,
                radis, radis,
                0, 0,
                0, 0
        }, okButton);
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            hide();
        }
    }

    public static ImageView createImageView(@NonNull Context context, ViewGroup root, int id, boolean isCenter) {
        // true gives FIT_CENTER, false gives FIT_XY.
        ImageView imageView = createImageView(context, root, id, isCenter ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    public static ImageView createImageView(@NonNull Context context, ViewGroup root, int id, ImageView.ScaleType scaleType) {
        ImageView imageView = new ImageView(context);

        imageView.setImageResource(id);
        imageView.setScaleType(scaleType);

        // With a null root the view is returned unattached and the caller must add it.
        if (root != null) {
            root.addView(imageView);
        }
        return imageView;
    }



    // gravity < 0: start, > 0: end, 0: centered
    public static TextView createTextView(@NonNull Context context, ViewGroup root, String title, int tColor, int gravity, View.OnClickListener listener) {
        TextView textView = new TextView(context);

        textView.setText(title);
        textView.setTextColor(tColor);
        textView.setAllCaps(false);
        // Only the sign of gravity is tested, so any positive value means end.
        textView.setGravity(gravity < 0 ? (Gravity.START | Gravity.CENTER_VERTICAL) : gravity > 0 ? (Gravity.END | Gravity.CENTER_VERTICAL) : Gravity.CENTER);
        // Only labels with a listener get a colour state (the given colour plus a fixed second
        // one) and are made clickable.
        if (listener != null) {
            CommonUtils.setTextColorState(context, textView, tColor, 0x80999999);
            textView.setClickable(true);
            textView.setOnClickListener(listener);
        }

        if (root != null) {
            root.addView(textView);
        }
        return textView;
    }
}
