/*
 * A dialog card drawn inside a FrameLayout and laid out entirely in code for five styles: no
 * title, title and prompt, and one to three input rows. show stores its arguments, sizes the card
 * from the dialog's own width and height, stacks the title, prompt, inputs and button row one unit
 * tall at a time, and sets up the input rows. setLayoutParams records the size, replays show with
 * the last stored arguments so the card fits, then hides the dialog; show does not change the
 * dialog's own visibility. Cancel dismisses before the listener runs, while Confirm leaves the
 * dialog open for the listener.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lcfld.nehemehawk.R;

public class lgDialog extends FrameLayout {
    public interface DialogClickListener {
        /**
         * id is the value given to show, captured before any dismiss clears it.
         */
        void onDialogClick(lgDialog dialog, DialogButton button, int id);
    }

    public enum DialogButton  {
        Null,
        Cancel,     // 取消
        Confirm     // 确认
    }
    public enum DialogStyle {
        Notitle,
        Prompt,
        Iput1,
        Iput2,
        Iput3
    }

    /**
     * -1 when nothing is shown; show sets it and dismiss resets it.
     */
    private int id = -1;
    private DialogStyle style = DialogStyle.Prompt;
    public DialogClickListener clickListener = null;
    /**
     * Zero until setLayoutParams receives a non-negative size, so a show before then places every
     * view at zero size.
     */
    private DialogSize size = new DialogSize() ;

    private Context context = null;
    private View rootView = null;
    private FrameLayout cardView = null;
    private TextView titleText = null;
    private TextView promptText = null;
    private lgInputView input0 = null;
    private lgInputView input1 = null;
    private lgInputView input2 = null;
    private View bottomLine = null;
    private View middleLine = null;
    private TextView cancelButton = null;
    private TextView commitButton = null;

    /**
     * Shared by both buttons; the clicked view's id picks which button is reported.
     */
    private OnClickListener buttonClickHandler = new OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogButton button = DialogButton.Null;
            // Read before dismiss, which resets id to -1, so the listener still receives the id
            // the dialog was shown with.
            int dlgid = id;
            switch (v.getId()) {
                case R.id.lgDialogCancelBtn:
                    button = DialogButton.Cancel;
                    break;
                case R.id.lgDialogCommitBtn:
                    button = DialogButton.Confirm;
                    break;
                // Clicks from any other view are ignored without reaching the listener.
                default:
                    return;
            }

            // Only Cancel closes the dialog here; after Confirm the listener decides whether to
            // call dismiss.
            if (button != DialogButton.Confirm)
                dismiss();

            if (clickListener != null) {
                clickListener.onDialogClick(lgDialog.this, button, dlgid);
            }
        }
    };


    /**
     * Held until the next show passes them to the input rows; dismiss clears them.
     */
    private String input0Text = null;
    private String input1Text = null;
    private String input2Text = null;

    private lgInputView.InputViewType input0Type = lgInputView.InputViewType.TEXT;
    private lgInputView.InputViewType input1Type = lgInputView.InputViewType.TEXT;
    private lgInputView.InputViewType input2Type = lgInputView.InputViewType.TEXT;

    /**
     * Last arguments given to show, kept so setLayoutParams can lay the card out again at a new
     * size.
     */
    private String titleString = "";
    private String promptString = "";
    private String input0Hint = "";
    private String input2Hint = "";

    public lgDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lgDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lgDialog(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.lg_dialog, this, true);
        cardView = rootView.findViewById(R.id.lgDialogCardView);
        titleText = rootView.findViewById(R.id.lgDialogTieleText);
        promptText = rootView.findViewById(R.id.lgDialogPromptText);
        input0 = rootView.findViewById(R.id.lgDialogIputView0);
        input1 = rootView.findViewById(R.id.lgDialogIputView1);
        input2 = rootView.findViewById(R.id.lgDialogIputView2);
        bottomLine = rootView.findViewById(R.id.lgDialogBotmLine);
        middleLine = rootView.findViewById(R.id.lgDialogMidLine);
        cancelButton = rootView.findViewById(R.id.lgDialogCancelBtn);
        commitButton = rootView.findViewById(R.id.lgDialogCommitBtn);

        cancelButton.setOnClickListener(buttonClickHandler);
        commitButton.setOnClickListener(buttonClickHandler);
    }

    /**
     * Gives the view a solid rounded-rectangle background of the given color.
     */
    private void setRoundBackground(int color, float radius, View view) {
        GradientDrawable gd = new GradientDrawable();   //创建drawable
        gd.setColor(color);     //设置纯色
        gd.setCornerRadius(radius);     //设置矩形的圆角半径
        view.setBackground(gd);     //为控件或布局设置背景drawable
    }



    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Negative width or height, as with MATCH_PARENT or WRAP_CONTENT, or a call before init
        // has inflated the layout, leaves the stored size unchanged.
        super.setLayoutParams(params);

        int w = params.width;
        int h = params.height;
        if (w < 0 || h < 0 || rootView == null)
            return;

        size.setSize(params.width, params.height);
        show(style, id, titleString, promptString, input0Hint, input2Hint);
        // A layout change therefore hides the dialog even if it was showing.
        setVisibility(GONE);
    }

    /**
     * Positions a child absolutely by its top and left margins inside a FrameLayout; positions and
     * sizes are truncated to whole pixels.
     */
    private static void placeView(float x, float y, float w, float h, View target) {
        FrameLayout.LayoutParams frameparams = new FrameLayout.LayoutParams((int)w, (int)h);
        frameparams.setMargins((int)x, (int)y, 0, 0);
        target.setLayoutParams(frameparams);
    }

    class DialogSize {
        float width = 0;
        float height = 0;
        public DialogSize() {}
        public void setSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public int getDialogId() {
        return id;
    }

    public void setCancelText(String text) {
        if (cancelButton != null) {
            cancelButton.setText(text);
        }
    }

    public void setCommitText(String text) {
        if (commitButton != null) {
            commitButton.setText(text);
        }
    }

    public void setInputText(String text) {
        input0Text = text;
    }

    public void setInputType(lgInputView.InputViewType type) {
        input0Type = type;
    }

    /**
     * Clears the id and stored input texts, hides the soft keyboard for this view's window and
     * hides the dialog.
     */
    public void dismiss() {
        id = -1;
        input0Text = null;
        input1Text = null;
        input2Text = null;
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);

        setVisibility(GONE);
    }

    /**
     * Arguments are stored before the size checks, so a call that returns early is still replayed
     * by the next setLayoutParams.
     */
    public void show(DialogStyle dialogStyle, int dialogId, String title, String prompt, String hint0, String hint2) {
        style = dialogStyle;
        id = dialogId;
        titleString = title;
        promptString = prompt;
        input0Hint = hint0;
        input2Hint = hint2;


        if (size.width < 0 || size.height < 0)
            return;
        if (rootView == null) {
            return;
        }


        float w = size.width;
        float h = size.height;

        // For a 1920 by 1080 dialog: card width min(768, 850) = 768, unit height min(179.2, 150) =
        // 150, content width 691.2, card left 576 and content left 38.4.
        float cardWidth = Math.min(0.4f*w, 850f);
        float unitHeight = Math.min(0.7f*cardWidth/3.0f, 150f);
        float subViewWidth = cardWidth*0.9f;
        float cardHeight = -1;

        float cardTop = -1;
        float cardLeft = (w - cardWidth)/2.0f;
        float itemLeft = (cardWidth - subViewWidth)/2.0f;
        float itemHeihgt, itemTop, subviewHeight;

        // Every optional row is hidden first, so rows left visible by an earlier style do not
        // carry over.
        titleText.setVisibility(VISIBLE);
        promptText.setVisibility(GONE);
        input0.setVisibility(GONE);
        input1.setVisibility(GONE);
        input2.setVisibility(GONE);

        titleText.setText(titleString);

        // Without a title the prompt takes 1.5 units and the buttons 1, so the card is 2.5 units
        // tall, 375 px in the example, and is centred vertically.
        if (dialogStyle == DialogStyle.Notitle) {
            titleText.setVisibility(GONE);
            cardHeight = 2.5f*unitHeight;
            cardTop = (h - cardHeight)/2.0f;

            promptText.setVisibility(VISIBLE);
            promptText.setText(prompt);
        } else if (dialogStyle == DialogStyle.Prompt) {
            // Title 1 unit, prompt 2, buttons 1: 600 px in the example, centred as (1080 - 600) /
            // 2 = 240.
            cardHeight = 4.0f*unitHeight;
            cardTop = (h - cardHeight)/2.0f;

            promptText.setVisibility(VISIBLE);
            promptText.setText(prompt);
        } else if (dialogStyle == DialogStyle.Iput1) {
            // Input styles mark the top as -1, which places the card's centre one third of the way
            // down; for one input, 360 - 450 / 2 = 135.
            cardHeight = 3.0f*unitHeight;
            cardTop = -1;

            input0.setVisibility(VISIBLE);
        } else if (dialogStyle == DialogStyle.Iput2) {
            cardHeight = 4.0f*unitHeight;
            cardTop = -1;

            input0.setVisibility(VISIBLE);
            input1.setVisibility(VISIBLE);
        } else if (dialogStyle == DialogStyle.Iput3) {
            cardHeight = 5.0f*unitHeight;
            cardTop = -1;

            input0.setVisibility(VISIBLE);
            input1.setVisibility(VISIBLE);
            input2.setVisibility(VISIBLE);
        } else {
            return;
        }


        // Children below are placed relative to the card's top-left corner.
        placeView(cardLeft, cardTop < 0 ? (h/3f - cardHeight/2f) : cardTop, cardWidth, cardHeight, cardView);
        float radius = unitHeight/3.0f;
        setRoundBackground(Color.WHITE, radius, cardView);

        // 标题框
        itemHeihgt = unitHeight;
        itemTop = 0;
        placeView(itemLeft, itemTop, subViewWidth, itemHeihgt, titleText);

        // 正文框
        itemTop += (titleText.getVisibility() == VISIBLE ? unitHeight : 0);
        subviewHeight = titleText.getVisibility() == VISIBLE ? unitHeight*2.0f : unitHeight*1.5f;
        itemHeihgt = subviewHeight;

        // Prompt and input rows are drawn a tenth of a unit higher than their slot.
        float spacing = unitHeight*0.1f;
        placeView(itemLeft, itemTop-spacing, subViewWidth, itemHeihgt, promptText);


        // input区
        itemHeihgt = unitHeight;
        itemTop += promptText.getVisibility()== VISIBLE ? subviewHeight: 0;
        placeView(itemLeft, itemTop-spacing, subViewWidth, itemHeihgt, input0);

        itemTop += (input0.getVisibility() == VISIBLE ? unitHeight : 0);
        placeView(itemLeft, itemTop-spacing, subViewWidth, itemHeihgt, input1);


        itemTop += (input1.getVisibility() == VISIBLE ? unitHeight : 0);
        placeView(itemLeft, itemTop-spacing, subViewWidth, itemHeihgt, input2);

        // 按钮区
        itemTop += (input2.getVisibility() == VISIBLE ? unitHeight : 0);
        float itemLeftDelta = 1;
        // A 2 px horizontal rule above the buttons and a 2 px vertical rule between them; each
        // button takes half the card width.
        placeView(0, itemTop-itemLeftDelta, cardWidth, itemLeftDelta*2, bottomLine);
        placeView(cardWidth/2.0f - itemLeftDelta, itemTop, itemLeftDelta*2, unitHeight, middleLine);
        placeView(0, itemTop, cardWidth/2.0f, unitHeight, cancelButton);
        placeView(cardWidth/2.0f, itemTop, cardWidth/2.0f, unitHeight, commitButton);


        // Title and buttons use unit / 2.9 px, about 51.7 in the example; the prompt uses the
        // corner radius, unit / 3, as its text size.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitHeight/2.9f);

        promptText.setTextSize(TypedValue.COMPLEX_UNIT_PX, radius);

        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitHeight/2.9f);
        commitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitHeight/2.9f);

        // The first input row shows the prompt as its hint, the second uses hint0 and the third
        // hint2; setInputText and setInputType affect only the first row and only from the next
        // show.
        input0.setup(input0Type, input0Text, prompt);
        input1.setup(input1Type, input1Text, hint0);
        input2.setup(input2Type, input2Text, hint2);
    }

}
