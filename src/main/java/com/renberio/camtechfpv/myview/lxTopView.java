/*
 * A title bar with a left button, a centred title and a right button in a row below a status-bar
 * offset. setLayoutParams records the size and the status bar height, and layoutChildren sizes
 * every child from them; setRlBtnType re-runs the layout. Button clicks reach the listener tagged
 * with Left or Right.
 */
package com.renberio.camtechfpv.myview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lcfld.nehemehawk.R;

import unnamed.CommonUtils;

public class lxTopView extends FrameLayout implements View.OnClickListener {
    
    public enum ButtonSide {
        Nil,
        Left,
        Right
    }
    
    public interface OnTopButtonClickListener {
        /**
         * onClick only ever passes Left or Right.
         */
        void onButtonClick(lxTopView view, ButtonSide side);
    }
    
    private Context     context          = null;
    private View        rootView         = null;
    private View        statusBarView    = null;
    private Button      leftButton       = null;
    private TextView    titleView        = null;
    private Button      rightButton      = null;
    
    public OnTopButtonClickListener listener = null;
    private float       viewWidth        = 0;
    private float       viewHeight       = 0;
    private float       statusBarHeight  = 0;
    private float       buttonSize       = 0;
    /**
     * 0 gives square buttons of buttonSize, with centred text. Any other value doubles the button
     * width, adds edge padding and aligns the text toward the outer edge.
     */
    private int         buttonType       = 0;
    
    public lxTopView(@NonNull Context context) {
        super(context);
        init(context);
    }
    
    public lxTopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public lxTopView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    private void init(Context context) {
        this.context = context;
        rootView        = LayoutInflater.from(context).inflate(R.layout.lx_top_view, this, true);
        statusBarView   = rootView.findViewById(R.id.lxTopViewStv  );
        leftButton      = rootView.findViewById(R.id.lxTopViewLeft );
        titleView       = rootView.findViewById(R.id.lxTopViewTitle);
        rightButton     = rootView.findViewById(R.id.lxTopViewRight);
        
        leftButton      .setOnClickListener(this);
        rightButton     .setOnClickListener(this);
        
        statusBarView .setVisibility(GONE);
    }
    
    @Override
    public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width < 0 || params.height < 0) return;
        
        viewWidth  = params.width;
        viewHeight = params.height;
        statusBarHeight = CommonUtils.getStatusBarHeight(context);
        // The button size is the shorter side minus the status bar height. For example, 1080×150
        // with a 60 px status bar gives 90.
        buttonSize      = Math.min(viewWidth, viewHeight) - statusBarHeight;
        
        layoutChildren(viewWidth, viewHeight);
    }

    public int getRlBtnType() { return buttonType; }
    public void setRlBtnType(int value) {
        buttonType = value;
        // Before a size is known, layoutChildren returns early; the type is applied once
        // setLayoutParams supplies a size.
        layoutChildren(viewWidth, viewHeight);
    }
    
    /**
     * For example, with a width of 1080, buttonSize 90 and type 1, the offset is 180, so the
     * buttons are 180 wide at each edge and the title spans x=180 with a width of 720.
     */
    private void layoutChildren(float width, float height) {
        if (width <= 0 || height <= 0) return;
        
        float   buttonOffset = 0;
        if ( buttonType == 0 ) {
            buttonOffset   = buttonSize;
        } else {
            buttonOffset   = buttonSize * 2;
        }
        CommonUtils.setViewLayout(              0, statusBarHeight, width, 1, statusBarView);
        CommonUtils.setViewLayout(buttonOffset, statusBarHeight, width - buttonOffset * 2, buttonSize, titleView);
        CommonUtils.setViewLayout(          0, statusBarHeight, buttonOffset, buttonSize, leftButton);
        CommonUtils.setViewLayout(width - buttonOffset, statusBarHeight, buttonOffset, buttonSize, rightButton);
        
        // Text sizes are fixed fractions of buttonSize; for example, 90 gives a 36 px title and
        // about 32 px button labels.
        titleView .setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize / 2.5f);
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize / 2.8f);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize / 2.8f);
        
        // In wide mode the padding is 20% of buttonSize, which is 18 px for 90, on the outer side
        // only.
        int     padding = (int)( buttonType == 0 ? 0 : buttonSize * 0.2f );
        leftButton  .setPadding(padding, 0,       0, 0);
        rightButton .setPadding(0, 0,       padding, 0);
        leftButton  .setGravity(buttonType == 0 ? Gravity.CENTER : (Gravity.START | Gravity.CENTER_VERTICAL));
        rightButton .setGravity(buttonType == 0 ? Gravity.CENTER : (Gravity.END   | Gravity.CENTER_VERTICAL));
    }
    
    public void setTitle(String title) { if (titleView != null) titleView.setText(title); }
    
    public Button getLeftButton ()  { return leftButton;  }
    public Button getRightButton() { return rightButton; }
    
    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch ( v.getId() ) {
        case R.id.lxTopViewLeft:  {
            if (listener != null) listener.onButtonClick(this, ButtonSide.Left );
        } break;
        case R.id.lxTopViewRight:
            if (listener != null) listener.onButtonClick(this, ButtonSide.Right);
            break;
        }
    }

}
