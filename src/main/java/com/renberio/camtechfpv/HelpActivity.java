/*
 * Help screen that pages through help images in a ViewPager, with a row of dots showing the
 * current page. Its back button finishes, its title opens the privacy page, and a long press on
 * the version label toggles a stored boolean. onCreate picks the images by language, inflates one
 * page per image, and adds one dot per image when there is more than one. It then places the views
 * from MyApplication sizes and wires the listeners. Page changes reach selectDot through
 * onPageSelected, which keeps the highlighted dot in step.
 */
package com.renberio.camtechfpv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lcfld.nehemehawk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.CommonUtils;
import unnamed.LocaleUtils;
import unnamed.PreferenceUtils;
import unnamed.UiUtils;

public class HelpActivity extends Activity implements ViewPager.OnPageChangeListener{
	private ViewPager viewPager;
	/**
	 * pageViews and dotViews share the order of imageIds: page i belongs to dot i.
	 */
	private List<View> pageViews = null;
	private List<View> dotViews  = null;
	private TextView   versionView = null;
	private FrameLayout mainView = null;
	/**
	 * Filled by fillImages, which clears it first.
	 */
	private final List<Integer> imageIds = new ArrayList<>();
	private boolean isChinese = false;

    private ImageView backButton;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @SuppressLint("ResourceAsColor")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        LocaleUtils.applyLanguage(this);
        setContentView(R.layout.activity_help);

        pageViews = new ArrayList<>();
        dotViews = new ArrayList<>();

        mainView = (FrameLayout) findViewById(R.id.act_help_main_view);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        versionView = (TextView) findViewById(R.id.versionText);
		TextView helpTitle = (TextView) findViewById(R.id.helptitle);
        this.isChinese = LocaleUtils.isChineseLanguage(this);

        String language = LocaleUtils.getLanguage(this);
		this.fillImages(imageIds, language);

        // 底部小点图片
        for (int drawableId : imageIds) {
            // Inflating with a null root skips the item root's layout_* attributes; the pager
            // supplies its own layout.
            View view = LayoutInflater.from(this).inflate(R.layout.help_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.helpImg);
            imageView.setImageResource(drawableId);
            pageViews.add(view);
            // A single page gets no dot, so dotViews stays empty and the dot layout below is
            // skipped.
            if (imageIds.size() > 1) {
                View dotView = new View(this);
                mainView.addView(dotView);
                dotViews.add(dotView);
            }
        }

        // 填充ViewPager的数据适配器
        viewPager.setAdapter(new MyPageAdatpter(pageViews));

        // 监听切换图片
        viewPager.addOnPageChangeListener(this);

		// 顶部返回按钮
		final int titleHeight = (int) ((78.0 / MyApplication.designHeight) * MyApplication.shortSide);

		// The title height scales 78 design units to the real short side. For example, with a
		// design height of 720 and a short side of 1080, 78 / 720 * 1080 = 117, truncated to int.
		backButton = (ImageView) findViewById(R.id.helpback);
		UiUtils.setViewBounds(titleHeight * 0.01, 0,
				titleHeight, titleHeight, backButton);
		UiUtils.setViewBounds(0, 0,
				-1, titleHeight, helpTitle);
		// The version label fills the right third of the title row.
		UiUtils.setViewBounds(MyApplication.longSide/3*2, 0,
				MyApplication.longSide/3, titleHeight, versionView);
		UiUtils.setViewBounds(0, titleHeight,
				-1, MyApplication.shortSide - titleHeight, viewPager);

        versionView.setText("vv1.0.3(20220526)  ");
        // Pixel text sizes: 25% and 40% of the title height.
        versionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight * 0.25f);
		helpTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight * 0.4f);

        // 小点的位置初始化
        if (dotViews.size() > 0) {
            // Dots are 8 px squares, 15 px above the bottom. The row is centred using a 10 px gap,
            // and the step of 18 is 8 plus that gap. With 2 dots and a long side of 2280: start
            // 1127, dots at 1127 and 1145.
            float dotWidth = 8, dotGap = 15;
            float nLeftDots = MyApplication.longSide - dotViews.size() * dotWidth - (dotViews.size()-1)*10.0f;
            float dotLeft = nLeftDots/2;

            for (View view : dotViews) {
                CommonUtils.setViewLayout(dotLeft, MyApplication.shortSide - dotWidth - dotGap, dotWidth, dotWidth, view);
                dotLeft += 18;
            }
            // Highlights page 0, which the pager shows before any swipe.
            selectDot(0);   // 选择第一个点（0--xx）
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        helpTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HelpActivity.this, ActivityPrivacy.class));
            }
        });

        versionView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Read with a default of false and stored flipped, so presses go false, true,
                // false. Returning true consumes the long press.
                boolean show = (Boolean) PreferenceUtils.getPreference(HelpActivity.this, "bShowFpsText", false);
                PreferenceUtils.putPreference(HelpActivity.this, "bShowFpsText", !show);
                Log.d("HelpActivity", "onLongClick: " + !show);
                return true;
            }
        });
    }

    // 控制小点
    private void selectDot(int position) {
        for (int i = 0; i < dotViews.size(); i++) {
            // The selected dot is opaque red and every other dot opaque grey, as ARGB values.
            dotViews.get(i).setBackgroundColor(position == i ? 0xFFFF0000 : 0xFF999999);
        }
    }

    /**
     * 填充图片
     */
	private void fillImages(List<Integer> imageIds, String language) {
    	// A null list is ignored; clearing first means repeated calls never append duplicates.
    	if (imageIds == null) {
    		return;
		}
		imageIds.clear();
        // The test asks whether the locale's code starts with the given language, so "z" would
        // match "zh". Every branch adds the same two drawables, so each language gets the same two
        // pages.
        if (Locale.CHINESE.getLanguage().startsWith(language)) {
			imageIds.add(R.drawable.help_fld_en);
			imageIds.add(R.drawable.help_uav_en);
		} else if (Locale.ENGLISH.getLanguage().startsWith(language)) {
			imageIds.add(R.drawable.help_fld_en);
			imageIds.add(R.drawable.help_uav_en);
		} else if (Locale.JAPANESE.getLanguage().startsWith(language)) {
			imageIds.add(R.drawable.help_fld_en);
			imageIds.add(R.drawable.help_uav_en);
		} else if (Locale.GERMAN.getLanguage().startsWith(language)) {
			imageIds.add(R.drawable.help_fld_en);
			imageIds.add(R.drawable.help_uav_en);
		} else if (Locale.FRENCH.getLanguage().startsWith(language)) {
			imageIds.add(R.drawable.help_fld_en);
			imageIds.add(R.drawable.help_uav_en);
		} else if (Locale.ITALIAN.getLanguage().startsWith(language)) {
			imageIds.add(R.drawable.help_fld_en);
			imageIds.add(R.drawable.help_uav_en);
		} else if (LocaleUtils.SPANISH.startsWith(language)) {
			imageIds.add(R.drawable.help_fld_en);
			imageIds.add(R.drawable.help_uav_en);
		} else if (Locale.KOREAN.getLanguage().startsWith(language)) {
        	// 韩文，使用英文帮助图
			imageIds.add(R.drawable.help_fld_en);
			imageIds.add(R.drawable.help_uav_en);
		} else if (LocaleUtils.TURKISH.startsWith(language)) {
			imageIds.add(R.drawable.help_fld_en);
			imageIds.add(R.drawable.help_uav_en);
		} else if (LocaleUtils.RUSSIAN.startsWith(language)) {
			imageIds.add(R.drawable.help_fld_en);
			imageIds.add(R.drawable.help_uav_en);
		} else {
			// 其他的都用英文图
			imageIds.add(R.drawable.help_fld_en);
			imageIds.add(R.drawable.help_uav_en);
		}
	}

    /**
     * ViewPager的数据适配器
     *
     */
   public class MyPageAdatpter extends PagerAdapter {
        /**
         * Holds the activity's own page list; pages are never rebuilt, only added to and removed
         * from the pager.
         */
        private List<View> views;
        public MyPageAdatpter(List<View> mListViews) {
            this.views = mListViews;
        }

        // 页面数量
        public int getCount() {
            return views.size();
        }

        // 删除指定位置的view
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in the list for reuse.
            container.removeView(views.get(position));
        }

        // 实例化指定位置的view
        public Object instantiateItem(ViewGroup container, int position) {
            // Inserted at index 0. The view itself is returned as the key, which isViewFromObject
            // compares by identity.
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        // 判断是否由对象生成这个view
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

   // 当前的页数改变时执行该函数，position为新的选择页数
    public void onPageSelected(int position) {
        // With a single page there are no dots, so this does nothing.
        selectDot(position);
    }

    // 当前页面的滑动状态改变/（立即）滑动前/滑动后 时执行该函数
    public void onPageScrollStateChanged(int state) {

    }

   // 当前页面被滑动时执行该函数
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
