/*
 * A single-line text field with a clear icon and, for passwords, an eye icon and a divider, all
 * sized and placed in code. setLayoutParams insets the edit box by 10% of the height on each side,
 * puts square icons at its right end, then reapplies setup with the stored type, text and hint so
 * the right padding matches the icon size. setup picks the TEXT look with the clear icon or the
 * PASW look with the eye icon, divider and hidden characters. Tapping the eye flips between hidden
 * and shown password text; tapping the clear icon empties the field.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lcfld.nehemehawk.R;

public class lgInputView extends FrameLayout {
    public enum InputViewType {
        TEXT,
        PASW
    }
    /**
     * Tracks whether password characters are shown; setPwdEditState keeps it in step with the edit
     * box's input type.
     */
    public boolean passwordVisible = false;

    private Context context = null;
    private View rootView = null;
    private EditText editText = null;
    private ImageView eyeIcon = null;
    private ImageView clearIcon = null;
    private View divider = null;

    private InputViewType inputType = InputViewType.TEXT;
    /**
     * Icon side length, 0 until setLayoutParams runs, so a setup before layout leaves no room for
     * the icons.
     */
    private float iconWidth = 0;
    private InputViewSize size = null;

    private OnClickListener iconClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lgInputViewPwdImg:
                    if (editText == null) return;
                    // In TEXT mode the eye click does nothing.
                    if (inputType == InputViewType.PASW) {
                        setPwdEditState(!passwordVisible);
                    }
                    break;

                case R.id.lgInputViewCroImg:
                    if (editText == null) return;
                    editText.setText("");
                    break;
            }
        }
    };

    class InputViewSize {
        float width = 0;
        float height = 0;
        public InputViewSize(float width, float height) {
            this.width = width;
            this.height = height;
        }
        public void setSize(float width, float height) {
            this.width = width;
            this.height = height;
        }
    }
    public lgInputView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lgInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lgInputView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The icons and divider start hidden; setup shows the ones that suit the chosen type.
     */
    private void init(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.lg_input_view, this, true);
        editText = rootView.findViewById(R.id.lgInputViewEdit);
        eyeIcon = rootView.findViewById(R.id.lgInputViewPwdImg);
        clearIcon = rootView.findViewById(R.id.lgInputViewCroImg);
        divider = rootView.findViewById(R.id.lgInputViewLine);

        eyeIcon.setVisibility(GONE);
        eyeIcon.setClickable(true);
        eyeIcon.setOnClickListener(iconClickListener);
        clearIcon.setVisibility(GONE);
        clearIcon.setClickable(true);
        clearIcon.setOnClickListener(iconClickListener);

        divider.setVisibility(GONE);
    }



    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        int w = params.width;
        int h = params.height;
        // Negative sizes, as with MATCH_PARENT or WRAP_CONTENT, skip the layout.
        if (w < 0 || h < 0) return;

        if (size == null) {
            size = new InputViewSize(params.width, params.height);
        } else {
            size.setSize(params.width, params.height);
        }

        if (size.width < 0 || size.height < 0 || rootView == null)
            return;

        w = params.width;
        h = params.height;

        // For 600 by 100: inset 10 on each side, edit box 580 by 80, clear icon at x 510, eye icon
        // at x 430, divider 48 tall at (509, 26), and 32 px text.
        float lblCap = 0.1f*h*2;
        float padHeight = h - lblCap;
        float padWidth = w - lblCap;

        float lineHeight = padHeight*0.6f;
        iconWidth = padHeight;
        float padLeft = (w-padWidth)/2.0f;
        float padTop = (h-padHeight)/2.0f;

        // icons sit inside the right end of the edit box, each as wide as it is high
        float iconSize = padHeight;
        float padRight = padLeft + padWidth;
        float clearLeft = padRight - iconSize;

        float eyeLeft = padRight - 2.0f*iconSize;

        float lineTop = (h - lineHeight)/2.0f;
        float lineLeft = clearLeft - 1;
        float lineWidth = 2;

        placeView(padLeft, padTop, padWidth, padHeight, editText);
        placeView(clearLeft, padTop, iconSize, iconSize, clearIcon);
        placeView(eyeLeft, padTop, iconSize, iconSize, eyeIcon);
        placeView(lineLeft, lineTop, lineWidth, lineHeight, divider);


        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize/2.5f);

        // Reapplies the text passed to the last setup, so anything typed since then is replaced.
        setup(inputType, text, hint);
    }

    private static void placeView(float x, float y, float w, float h, View target) {
        FrameLayout.LayoutParams frameparams = new FrameLayout.LayoutParams((int)w, (int)h);
        frameparams.setMargins((int)x, (int)y, 0, 0);
        target.setLayoutParams(frameparams);
    }

    /**
     * Switching between the visible-password and password input types shows or hides the
     * characters, and the eye image changes to match.
     */
    private void setPwdEditState(boolean visible) {
        passwordVisible = visible;
        if (passwordVisible) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            eyeIcon.setBackgroundResource(R.drawable.edit_eye_open);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            eyeIcon.setBackgroundResource(R.drawable.edit_eye_close);
        }
    }

    private String text = "";
    private String hint = "";
    /**
     * A null text or hint becomes empty. The right padding leaves room for one icon in TEXT mode
     * and two in PASW mode, 80 or 160 px in the example, so typed text does not run under the
     * icons.
     */
    public void setup(InputViewType viewType, final String text, final String hint) {
        inputType = viewType;
        this.text = text;
        this.hint = hint;
        if (text == null)
            editText.setText("");
        else
            editText.setText(text);

        if (hint == null)
            editText.setHint("");
        else
            editText.setHint(hint);


        float right = iconWidth * (inputType == InputViewType.PASW ? 2 : 1);
        editText.setPadding(10,0, (int)right, 0);
        if (inputType == InputViewType.TEXT) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            clearIcon.setBackgroundResource(R.drawable.edit_clean);
            clearIcon.setVisibility(VISIBLE);
        }
        else if (inputType == InputViewType.PASW) {
            divider.setVisibility(VISIBLE);

            eyeIcon.setVisibility(VISIBLE);
            // Password rows always start with their characters hidden.
            setPwdEditState(false);
        }
    }
    /**
     * Returns what the edit box currently holds, including anything the user typed.
     */
    public String getText() {
        return editText != null ? editText.getText().toString() : "";
    }
}
