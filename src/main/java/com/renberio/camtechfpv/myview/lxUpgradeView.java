/*
 * A full-screen overlay with a centred rounded panel that holds a progress bar above a text line.
 * setLayoutParams sizes everything from the view size. A do-nothing click listener keeps taps from
 * reaching views below while the overlay is shown.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lcfld.nehemehawk.R;

import unnamed.CommonUtils;

public class lxUpgradeView extends FrameLayout {
    
    private View    rootView     = null;
    private FrameLayout panel    = null;
    private ProgressBar progressBar = null;
    private TextView    progressText= null;
    
    public lxUpgradeView(@NonNull Context context) {
        super(context);
        init(context);
    }
    
    public lxUpgradeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public lxUpgradeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    private void init(@NonNull Context context) {
        rootView    = LayoutInflater.from(context).inflate(R.layout.lx_upgrade_view, this, true);
        panel       = rootView.findViewById(R.id.lxUpgradeView);
        progressBar = rootView.findViewById(R.id.lxUpgradeProBar);
        progressText= rootView.findViewById(R.id.lxUpgradeText  );
        // Swallow clicks so touches do not reach views underneath
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                
            }
        });
    }
    
    @Override
    public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width < 0 || params.height < 0) return;
        
        float   viewWidth  = params.width;
        float   viewHeight = params.height;
        
        float   width  = Math.min(viewWidth * 0.7f    , 700.0f);
        float   height =          width / 2;
        float   barWidth= width * 0.8f;
        float   textHeight =      height / 2;
        float   barHeight = textHeight/3;
        
        // These offsets centre the panel; the bar and text positions are relative to the panel.
        CommonUtils.setViewLayout((viewWidth - width) / 2, (viewHeight - height) / 2, width , height, panel);
        CommonUtils.setViewLayout((width - barWidth) / 2, textHeight - barHeight -  0.1f * textHeight, barWidth, barHeight, progressBar);
        CommonUtils.setViewLayout(0, textHeight, width, textHeight, progressText);

        // The text height matches the bar height, so both scale together.
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX,  barHeight);
        progressText.setPadding(5, (int) (0.1f * textHeight), 5, 0);

        CommonUtils.setRoundedBackground(0xff333333, 1, 0xff999999, textHeight/6, panel);
    }
    
    public void setProgess(int value) { progressBar.setProgress(value); }
    
}
