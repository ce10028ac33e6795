/*
 * Shows a bundled HTML privacy page in a WebView below a title bar that has a back button.
 * onCreate inflates the layout, goes full screen, builds the views, places them from the screen
 * sizes ActBasic computed, and loads the asset page. Configuration changes run the layout again.
 * The back button and system back both finish the activity, and onDestroy detaches and destroys
 * the WebView.
 */
package com.renberio.camtechfpv;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lcfld.nehemehawk.R;
import com.renberio.camtechfpv.myview.lxTopView;

import unnamed.CommonUtils;

/**
 * Listens to the title bar's buttons; only the left one acts.
 */
public class ActivityPrivacy extends ActBasic implements lxTopView.OnTopButtonClickListener {

    private FrameLayout contentFrame = null;
    private lxTopView   topView   = null;
    private WebView     webView    = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs after super, so it reads the sizes ActBasic computed for the new configuration.
        super.onConfigurationChanged(newConfig);
        layoutViews();
        Log.d("ActivityPrivacy", "onConfigurationChanged: " + (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy);
        CommonUtils.setFullScreen(this, true);
        initViews();

        layoutViews();
        // The file name comes from a string resource, so it can differ per locale; the URL points
        // into the app's assets folder.
        String homePage = "file:///android_asset/" + this.getString(R.string.PrivacyHttp);
        // Both client overrides only call super, so loading behaves as a plain WebViewClient.
        CommonUtils.loadWebPage(webView, homePage, new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    private void initViews() {
        contentFrame = (FrameLayout) findViewById(R.id.ActPrivacyMainView);
        webView = (WebView)findViewById(R.id.ActPrivacyWebView);

        // 1. 顶部View
        topView = new lxTopView(this);
        topView.setTitle(this.getString(R.string.PrivacyText));
        topView.getLeftButton().setBackgroundResource(R.drawable.top_icon_return);
        topView.getLeftButton().setVisibility(View.VISIBLE);
        topView.getRightButton().setVisibility(View.GONE);
        // Clicks reach onButtonClick through this field.
        topView.listener = this;
        contentFrame.addView(topView);

        // On down and move the parent is told not to steal the gesture, so the page scrolls
        // itself; up gives control back. Returning false lets the WebView still handle each event.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        CommonUtils.cancelToast();
        releaseWebView(webView);
        super.onDestroy();
    }

    /**
     * The null checks cover an early destroy. The WebView is detached from its parent before
     * destroy(), and must not be used after it.
     */
    private void releaseWebView(WebView webView) {
        if (webView != null && contentFrame != null) {
            contentFrame.removeView(webView);
            webView.removeAllViews();
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
            webView.clearSslPreferences();
            webView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Width is treated as the long side and height as the short side. Example 2280 x 1080: unit
     * 27, bar height 118.8, page at 13.5, 132.3 with size 2253 x 934.2.
     */
    private void layoutViews() {
        float longSide  = this.screenWidth;
        float shortSide = this.screenHeight;
        float unit      = shortSide * 0.025f;
        float topHeight = shortSide * 0.11f;

        CommonUtils.setViewLayout(0, 0, longSide, topHeight, topView);
        CommonUtils.setViewLayout(unit/2, topHeight + unit/2,
                longSide - unit, shortSide - topHeight - unit, webView);
    }

    @Override
    public void onButtonClick(lxTopView view, lxTopView.ButtonSide side) {
        // Only the left (return) button finishes; any other side is ignored.
        switch (side) {
            case Left:
                finish();
                break;
            default:
                break;
        }
    }
}
