/*
 * An overlay control panel drawn over an lxEglView. It puts a row of toggle buttons along the top,
 * a horizontal strip that shows either lookup-filter thumbnails or split-screen layouts, a
 * strength slider above that strip, and a popup list of bundled music tracks. init builds every
 * child view and starts a background thread that copies each bundled track from assets into the
 * app's external "music" directory. setLayoutParams then places the children from the given width
 * and height. setGlView attaches a lookup filter and a water-ripple filter, which the slider,
 * strip taps and buttons then enable, tune or reset before requesting a redraw. Callers read the
 * selected split index, content mode, roll and ripple state and chosen music path back through the
 * public getters.
 */
package com.renberio.camtechfpv.lxCtrlView;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lcfld.nehemehawk.R;
import com.briviLio.lxEglView;
import com.briviLio.lxFilter.lxFilterLookup;
import com.briviLio.lxFilter.lxFilterWaterRipple;
import com.renberio.camtechfpv.myview.lxBtn;
import com.tools.HorizontalListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.CommonUtils;
import unnamed.Mp3ToPcmDecoder;

/**
 * Acts as its own button, strip-item and slider listener; onClick tells the buttons apart by
 * comparing the clicked view with each button field.
 */
public class lxMvView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {
    private Context context = null;

    /**
     * Guards setLayoutParams so that it only positions children once init has created them; before
     * that the button fields are still null.
     */
    private boolean layoutReady = false;

    /**
     * Stays null until setGlView; the ripple, roll, content-mode and split buttons return early
     * while it is null.
     */
    private lxEglView glView = null;
    /**
     * Both filters exist from construction so setGlView can attach them at once; init switches
     * both off first.
     */
    private lxFilterLookup lookupFilter = new lxFilterLookup();
    private lxFilterWaterRipple waterRippleFilter = new lxFilterWaterRipple();

    /**
     * Decodes the chosen track; it is stopped when a new track is picked and when the exit button
     * is pressed.
     */
    private Mp3ToPcmDecoder musicPlayer = new Mp3ToPcmDecoder();

    /**
     * Called by the exit button after the panel has hidden its strip and slider and stopped the
     * music.
     */
    public ReturnListener returnListener = null;

    private lxBtn exitButton, filterButton, musicButton,
            waterButton, rollButton, cModeButton, splitButton;

    /**
     * A single strip serves both the filter list and the split list; filterAdapter swaps which
     * list it shows.
     */
    private HorizontalListView effectList = null;

    /**
     * Because one adapter carries both lists, onItemClick tells them apart by each item's type,
     * not by which button opened the strip.
     */
    private FilterAdapter filterAdapter = null;
    private final List<EffectItem> filterItems = new ArrayList<EffectItem>();
    private final List<EffectItem> splitItems = new ArrayList<EffectItem>();

    /**
     * The 0 to 300 progress is turned into a signed strength by getSliderValue.
     */
    private SeekBar strengthBar = null;

    /**
     * Null while the "Null" entry is chosen, otherwise the absolute path of the chosen track's
     * copy in the external music directory.
     */
    public String musicPath = null;
    /**
     * Each name is used both as the asset path under "music/" and as the file name of the copy;
     * the first entry is the no-music choice, recognised by its name "Null".
     */
    private final List<MusicItem> musicItems = new ArrayList<MusicItem>() {
        {
            add(new MusicItem("Null"));

            add(new MusicItem("Aloha Heja.m4v"));
            add(new MusicItem("Counting Sheep.m4v"));
            add(new MusicItem("Heartbeat Nightcore.m4v"));
            add(new MusicItem("Now.m4v"));

            add(new MusicItem("听说.m4v"));
            add(new MusicItem("火影BGM.m4v"));
            add(new MusicItem("友情岁月.m4v"));

            add(new MusicItem("痴心绝对.m4v"));
            add(new MusicItem("不再说永远.m4v"));
            add(new MusicItem("承蒙你出现.m4v"));
            add(new MusicItem("你看这个世界.m4v"));
            add(new MusicItem("混了一下苹果.m4v"));

            add(new MusicItem("不去不去怕了怕了.m4v"));
            add(new MusicItem("不是因为寂寞才想你.m4v"));
            add(new MusicItem("需要那种能到老的爱情.m4v"));
            add(new MusicItem("请你珍惜在你身边的那个.m4v"));
            add(new MusicItem("你知道世界上最心疼的感觉吗.m4v"));
        }
    };

    /**
     * Index 0 to 2 into the content modes and into the icon array in updateCModeIcon.
     */
    private int cMode = 0;

    /**
     * Built anew on each music-button press and dismissed once a track is picked.
     */
    private PopupWindow musicPopup = null;

    private MusicAdapter musicAdapter = null;

    /**
     * All three constructors end in init, so each one builds the same children.
     */
    public lxMvView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxMvView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxMvView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Sets up the default selections: the first entry of each list, the original-image filter and
     * no music. It then creates the children in the order they are stacked and only then sets
     * layoutReady.
     */
    private void init(@NonNull Context mcontext) {
        context = mcontext;

        // The copy thread runs while init continues; it only reads musicItems, which the field
        // initializer has already filled.
        preloadMusic();

        lookupFilter.setIsUse(false);
        waterRippleFilter.setIsUse(false);

        // Selecting the "Null" entry matches musicPath starting as null.
        if (musicItems.size() > 0)
            musicItems.get(0).selected = true;

        // This entry has no asset name, so picking it in onItemClick turns the lookup filter off
        // instead of loading a table.
        filterItems.add(new EffectItem(null, R.drawable.fliter_0));

        filterItems.add(new EffectItem("foggy_night.png", R.drawable.fliter_1));
        filterItems.add(new EffectItem("filmstock.png", R.drawable.fliter_2));
        filterItems.add(new EffectItem("edgy_amber.png", R.drawable.fliter_3));
        filterItems.add(new EffectItem("late_sunset.png", R.drawable.fliter_4));

        filterItems.add(new EffectItem("soft_warming.png", R.drawable.fliter_5));
        filterItems.add(new EffectItem("lookupTable.png", R.drawable.fliter_6));
        filterItems.add(new EffectItem("wildbird.png", R.drawable.fliter_7));

        // The original-image entry starts selected, so getSelectedIndex reports 0 and the slider
        // stays hidden.
        filterItems.get(0).selected = true;

        splitItems.add(new EffectItem(R.drawable.s01));
        splitItems.add(new EffectItem(R.drawable.s02));
        splitItems.add(new EffectItem(R.drawable.s03));
        splitItems.add(new EffectItem(R.drawable.s04));
        splitItems.add(new EffectItem(R.drawable.s05));
        splitItems.add(new EffectItem(R.drawable.s06));

        splitItems.get(0).selected = true;

        // Starts with no items, so getCount is 0 and the strip is empty until the filter or split
        // button gives it a list.
        filterAdapter = new FilterAdapter(context, null);

        effectList = new HorizontalListView(context);
        effectList.setBackgroundColor(0xFF0000);
        effectList.setAdapter(filterAdapter);
        effectList.setOnItemClickListener(this);
        addView(effectList);

        strengthBar = new SeekBar(context);
        addView(strengthBar);
        // With max 300 and progress 230, getSliderValue starts at (230 - 150) / 100 = 0.8.
        strengthBar.setMax(300);
        strengthBar.setProgress(230);
        // Hidden until a filter other than the original is shown and selected.
        strengthBar.setVisibility(GONE);
        strengthBar.setOnSeekBarChangeListener(this);

        // createButton already adds each button as a child; their positions come later from
        // setLayoutParams.
        exitButton = createButton(context, true,
                this, R.drawable.btn_exit, R.drawable.btn_exit_pre);
        filterButton = createButton(context, true,
                this, R.drawable.mv_filter, R.drawable.mv_filter_pre);
        musicButton = createButton(context, true,
                this, R.drawable.music_center, R.drawable.music_center_pre);
        waterButton = createButton(context, true,
                this, R.drawable.waterripple_nor, R.drawable.waterripple_sel);
        rollButton = createButton(context, true,
                this, R.drawable.roll_nor, R.drawable.roll_sel);
        cModeButton = createButton(context, true,
                this, R.drawable.cdm_0, R.drawable.cdm_0);
        splitButton = createButton(context, true,
                this, R.drawable.split_nor, R.drawable.split_sel);

        layoutReady = true;
    }

    /**
     * Passes every musicItems entry through copyAsset, which returns early for files already
     * present, so later launches only copy what is missing. copyAsset is synchronized, so a track
     * picked in the popup waits for a copy already running.
     */
    private void preloadMusic() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File fileDir = context.getExternalFilesDir("music");
                String musicDir = fileDir.getAbsolutePath() + File.separator;

                for (MusicItem item : musicItems)
                    copyAsset(context, "music" + File.separator + item.name,
                            musicDir + item.name);
            }
        }).start();
    }

    /**
     * Returns -1 for a missing argument, 0 when copied or already present, and -2 when the path is
     * a directory or the copy throws. An existing file is never overwritten; a failed copy leaves
     * none. One copy runs at a time, so a file seen here is whole.
     */
    public static synchronized int copyAsset(Context context, String assetName,
                                String path) {
        if (context == null || TextUtils.isEmpty(assetName) || TextUtils.isEmpty(path))
            return -1;

        long t;
        // Stays -2 unless the copy loop finishes, so both the directory case and any exception
        // return -2.
        int ret = -2;

        File file = new File(path);
        if (file.isDirectory()) {
            Log.e("lxMvView", "文件拷贝失败(非文件地址): " + path);
            return ret;
        }
        else if (file.exists()) {
            Log.w("lxMvView", "文件已经存在,可以直接加载: " +
                    "assets/" + assetName + " -> [" + file.isFile() + "]" + path);
            return 0;
        }

        t = System.currentTimeMillis();

        // 从assets中获得输入流
        try (InputStream in = context.getAssets().open(assetName);
             // 将输入流中写入SD卡中
             FileOutputStream out = new FileOutputStream(file)) {
            byte[] bytes = new byte[1024];
            int c;
            // read returns -1 at end of stream; each pass writes only the c bytes actually read
            // into the 1 KB buffer.
            while ((c = in.read(bytes)) != -1) {
                out.write(bytes, 0, c);
            }

            out.flush();

            ret = 0;
            Log.i("lxMvView", "文件拷贝成功: " + (System.currentTimeMillis() - t) + "ms   " +
                    "assets/" + assetName + " -> " + path);
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partly written file so a later call does not take it for a finished copy
            // and return 0.
            file.delete();
            Log.e("lxMvView", "文件拷贝失败(估计文件名错误): " + path);
        }

        return ret;
    }

    /**
     * A null argument is ignored and the current view is kept.
     */
    public void setGlView(lxEglView glView) {
        if (glView == null)
            return;

        this.glView = glView;
        // Both filters were switched off in init, so attaching them changes nothing on screen
        // until a button or strip choice enables one.
        this.glView.addFilter(lookupFilter);
        this.glView.addFilter(waterRippleFilter);
    }

    /**
     * Places the children by pixel coordinates from params.width and params.height. Example with w
     * = 2000 and h = 1000: s = 109, m = 20 and d = 200. Exit sits at (20, 20) and the filter
     * button at x = 1871. Each further button steps left by s + m = 129. The strip is at y = 780,
     * 1960 wide and 200 high.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // Runs during construction before init finishes, when the buttons do not exist yet.
        if (!layoutReady)
            return;

        float w = params.width;
        float h = params.height;
        float s = h * 0.109f;
        float m = h * 0.02f;
        float d = h * 0.2f;
        CommonUtils.setViewLayout(m, m,
                s, s,
                exitButton);
        CommonUtils.setViewLayout(w - m - s, m,
                s, s,
                filterButton);
        CommonUtils.setViewLayout(w - m - s * 2f - m, m,
                s, s,
                musicButton);
        CommonUtils.setViewLayout(w - m - s * 3f - m * 2f, m,
                s, s,
                waterButton);
        CommonUtils.setViewLayout(w - m - s * 4f - m * 3f, m,
                s, s,
                rollButton);
        CommonUtils.setViewLayout(w - m - s * 5f - m * 4f, m,
                s, s,
                cModeButton);
        CommonUtils.setViewLayout(w - m - s * 6f - m * 5f, m,
                s, s,
                splitButton);
        CommonUtils.setViewLayout(m, h - m - d,
                w - 2f * m, d,
                effectList);
        // s is reused as the slider height. Continuing the example, s = 80 and barW = 700, so the
        // slider sits at x = 650, y = 680, which is m = 20 px above the strip.
        s = 0.4f * d;
        float barW = Math.min(w, h) * 0.7f;
        CommonUtils.setViewLayout((w - barW) / 2f, h - m - d - (m + s),
                barW, s,
                strengthBar);
    }

    /**
     * No separate flag is kept; the roll state is the roll button's selection.
     */
    public boolean getBRoll() {
        return rollButton.getSel();
    }

    /**
     * Returns the index of the selected split entry, or -1 when none is marked.
     */
    public int getSplit() {
        return getSplListSel();
    }

    /**
     * Only marks the selection and does not call setSplitScreen. An index outside 0 to 5 leaves
     * every entry unmarked, after which getSplit returns -1.
     */
    public void setSplit(int split) {
        synchronized (splitItems) {
            for (int i = 0; i < splitItems.size(); ++i)
                splitItems.get(i).selected = (i == split);
        }
    }

    public int getCMode() {
        return cMode;
    }

    /**
     * Updates the stored mode and its icon, wrapped modulo 3, without calling setContentMode on
     * the view.
     */
    public void setCMode(int cMode) {
        updateCModeIcon(cMode);
    }

    public String getMusicPath() {
        return musicPath;
    }

    public boolean getWaterRippleFilter() {
        return waterButton.getSel();
    }

    public void setWaterRippleAddSpeed(float addSpeed) {
        waterRippleFilter.addSpeed(addSpeed);
    }

    @Override
    public void onClick(View v) {
        if (v == exitButton) {
            onReturnBtnClick();
        }
        else if (v == filterButton) {
            onFilterBtnClick();
        }
        else if (v == musicButton) {
            onMusicBtnClick();
        }
        else if (v == waterButton) {
            onWaterBtnClick();
        }
        else if (v == rollButton) {
            onRollBtnClick();
        }
        else if (v == cModeButton) {
            onCModeBtnClick();
        }
        else if (v == splitButton) {
            onSplitBtnClick();
        }
    }

    /**
     * Maps progress 0 to 300 onto -1.5 to 1.5: 150 gives 0 and 230 gives 0.8.
     */
    private float getSliderValue() {
        return (strengthBar.getProgress() - 150.f) / 100.f;
    }

    /**
     * Every change, whether by the user or by code, pushes the value into the lookup filter and
     * asks for a redraw.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        lookupFilter.setVl(getSliderValue());
        glView.requestRender();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from whichever list the adapter holds at the moment; selectItem marks
        // only this item and refreshes the strip.
        EffectItem item = (EffectItem) parent.getAdapter().getItem(position);
        filterAdapter.selectItem(item);

        if (item.type == 1) {
            strengthBar.setVisibility(GONE);

            // Position picks the pair passed to setSplitScreen, in the order of splitItems:
            // 0→(1,1), 1→(2,1), 2→(3,1), 3→(2,2), 4→(3,2), 5→(3,3). Any other position returns
            // without a redraw.
            switch (position) {
                case 0:
                    glView.setSplitScreen(1, 1);
                    break;

                case 1:
                    glView.setSplitScreen(2, 1);
                    break;

                case 2:
                    glView.setSplitScreen(3, 1);
                    break;

                case 3:
                    glView.setSplitScreen(2, 2);
                    break;

                case 4:
                    glView.setSplitScreen(3, 2);
                    break;

                case 5:
                    glView.setSplitScreen(3, 3);
                    break;

                default:
                    return;
            }

            glView.requestRender();
        } else if (item.type == 2) {
            // The slider appears for every filter except position 0, the entry without a table.
            strengthBar.setVisibility(position > 0 ? VISIBLE : GONE);

            if (TextUtils.isEmpty(item.assetName)) {
                lookupFilter.setIsUse(false);
                Log.d("lxMvView", "onItemClick: 原图");
            }
            else {
                // Strength is set before the bitmap and the enable flag, so the first frame with
                // the new table already uses the current slider value. loadBitmap yields null if
                // the asset cannot be opened.
                Bitmap bitmap = loadBitmap(context, item.assetName);
                lookupFilter.setVl(getSliderValue());
                lookupFilter.setBitmap(bitmap);
                lookupFilter.setIsUse(true);
            }

            glView.requestRender();
        }
    }

    /**
     * Decodes an asset image through the application context's asset manager. It returns null when
     * opening throws IOException, and passes on whatever decodeStream returns.
     */
    public static Bitmap loadBitmap(Context context, String assetName) {
        AssetManager am = context.getApplicationContext().getResources().getAssets();
        Bitmap bitmap = null;

        try {
            InputStream is = am.open(assetName);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Resets the panel's transient UI and stops playback. The music selection and musicPath are
     * left as they were, so getMusicPath still reports the last track.
     */
    private void onReturnBtnClick() {
        Log.d("lxMvView", "onReturnBtnClick: ");

        effectList.setVisibility(GONE);

        splitButton.setSel(false);
        filterButton.setSel(false);
        strengthBar.setVisibility(View.GONE);

        musicPlayer.stop();

        if (returnListener != null)
            returnListener.onReturn(this);
    }

    private void onFilterBtnClick() {
        Log.d("lxMvView", "onFilterBtnClick: ");

        // toggleSel returns the new state. The strip is switched to the filter list on both
        // toggles, so reopening it shows the filters even if the split list was shown last.
        boolean visible = filterButton.toggleSel();
        filterAdapter.setItems(filterItems);

        splitButton.setSel(false);
        effectList.setVisibility(visible ? VISIBLE : GONE);
        // getSelectedIndex returns 0 both for the original entry and when nothing is marked, and
        // either case keeps the slider hidden.
        strengthBar.setVisibility(visible &&
                filterAdapter.getSelectedIndex() > 0 ? VISIBLE : GONE);
    }

    /**
     * Closes the strip and slider, then opens the popup; the anonymous listener below handles the
     * pick.
     */
    private void onMusicBtnClick() {
        Log.d("lxMvView", "onMusicBtnClick: ");

        splitButton.setSel(false);
        filterButton.setSel(false);
        strengthBar.setVisibility(GONE);
        effectList.setVisibility(GONE);

        showMusicPopup(musicPath, musicItems, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MusicItem item = (MusicItem) parent.getAdapter().getItem(position);
                Log.i("lxMvView", "onItemClick: " + item.toString());

                synchronized (musicItems) {
                    for (MusicItem mitem : musicItems) {
                        // Compares by identity, so exactly the clicked entry ends up selected.
                        mitem.selected = (mitem == item);
                    }
                }

                // Playback stops before a new track opens, so only one track decodes at a time.
                // musicPath is cleared so that it stays null when "Null" is picked.
                musicPlayer.stop();

                musicPath = null;

                boolean enable = !"Null".equals(item.name);
                // The music button is highlighted only while a real track is chosen.
                musicButton.setSel(enable);

                if (enable) {
                    File fileDir = context.getExternalFilesDir("music");
                    String musicDir = fileDir.getAbsolutePath() + File.separator;

                    musicPath = musicDir + item.name;
                    // Waits for the preload's copy of this track, or copies it now.
                    copyAsset(context, "music" + File.separator + item.name, musicPath);
                    musicPlayer.open(musicPath);
                    musicPlayer.startDecoding(null);
                }

                if (musicPopup != null)
                    musicPopup.dismiss();
            }
        });
    }

    /**
     * Toggles the button and mirrors its new state into the ripple filter's enable flag.
     */
    private void onWaterBtnClick() {
        Log.d("lxMvView", "onWaterBtnClick: ");

        if (glView == null)
            return;

        waterButton.toggleSel();
        waterRippleFilter.setIsUse(waterButton.getSel());

        glView.requestRender();
    }

    /**
     * Switching roll off resets the rotation to 0 and redraws. Switching it on only changes the
     * button state, which callers read through getBRoll.
     */
    private void onRollBtnClick() {
        Log.d("lxMvView", "onBRollBtnClick: ");

        if (glView == null)
            return;

        rollButton.toggleSel();

        if (!rollButton.getSel()) {
            glView.setRotate(0f);

            glView.requestRender();
        }
    }

    private void onCModeBtnClick() {
        Log.d("lxMvView", "onCModeBtnClick: ");

        if (glView == null)
            return;

        // Cycles 0→1→2→0, one content mode per value; the default branch cannot be reached because
        // the value is always 0 to 2.
        cMode = (cMode + 1) % 3;

        switch (cMode) {
            case 0:
                glView.setContentMode(lxEglView.ContentMode.ScaleToFill);
                break;

            case 1:
                glView.setContentMode(lxEglView.ContentMode.AspectFit);
                break;

            case 2:
                glView.setContentMode(lxEglView.ContentMode.AspectFill);
                break;

            default:
                return;
        }

        glView.requestRender();

        // updateCModeIcon writes cMode again with the same value and picks the matching icon.
        updateCModeIcon(cMode);
    }

    /**
     * Toggles the strip with the split list, deselecting the filter button and hiding the slider
     * first.
     */
    private void onSplitBtnClick() {
        Log.d("lxMvView", "onSplitBtnClick: ");

        if (glView == null)
            return;

        filterButton.setSel(false);
        strengthBar.setVisibility(GONE);

        showSplit(!splitButton.getSel());
    }

    /**
     * indexOf finds the item by equals, which EffectItem inherits from Object, so it returns the
     * index of that same object; -1 means no entry is marked.
     */
    private int getSplListSel() {
        synchronized (splitItems) {
            for (EffectItem item : splitItems) {
                if (item.selected) {
                    return splitItems.indexOf(item);
                }
            }
        }

        return -1;
    }

    /**
     * The adapter is given the split list even when hiding, so the strip contents always match the
     * split button.
     */
    private void showSplit(boolean visible) {
        splitButton.setSel(visible);
        filterAdapter.setItems(splitItems);

        effectList.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Wraps the mode modulo 3 before storing it and indexing the icons; for example, 4 becomes 1.
     */
    private void updateCModeIcon(int cMode) {
        this.cMode = (cMode = cMode % 3);
        final int[] resid = {R.drawable.cdm_0, R.drawable.cdm_1, R.drawable.cdm_2};
        cModeButton.setBackgroundResource(resid[cMode]);
    }

    /**
     * Creates a button that starts unselected with the given normal and selected backgrounds, and
     * adds it as a child of this panel.
     */
    private lxBtn createButton(Context context, boolean bsize, OnClickListener listener, int normal, int seled) {
        lxBtn button = new lxBtn(context);
        button.setSelWithBgsAndMode(false, bsize, normal, seled);
        button.setOnClickListener(listener);
        addView(button);
        return button;
    }

    /**
     * Sizes everything from the screen. With a screen height of 1080: size = 97, title_h = 97, gap
     * = 9.7. The list shows at most five rows of size + 1 px divider plus 2 px border, so H = 5 ×
     * 98 + 2 = 492. The popup is then (int)(492 + 97 + 9.7) = 598 high and a third of the screen
     * wide.
     */
    private void showMusicPopup(String selpath, List<MusicItem> items, AdapterView.OnItemClickListener click) {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final float screenWidth = metrics.widthPixels;
        final float screenHeight = metrics.heightPixels;
        final int size = (int) (390.f * screenHeight / 1080.f / 4.f);
        final int W = (int) (screenWidth * 0.33f);
        final float title_h = size;
        final float gap = title_h * 0.1f;
        float H = Math.min(items.size(), 5) * (size + 1) + 2;

        FrameLayout popup = new FrameLayout(context);
        TextView title = new TextView(context);
        popup.addView(title);
        FrameLayout listBack = new FrameLayout(context);
        popup.addView(listBack);
        ListView list = new ListView(context);
        listBack.addView(list);

        /* 初始配置 */
        title.setTextColor(0xFF000000);
        title.setGravity(Gravity.CENTER);

        /* 控件适配 */
        CommonUtils.setViewLayout(0f, 0f, W, title_h, title);
        CommonUtils.setViewLayout(0f, title_h + gap, W, H, listBack);
        // The list is inset 1 px inside its dark backing, which therefore shows as a 1 px border.
        CommonUtils.setViewLayout(1f, 1f, W - 2, H - 2f, list);

        /* 动态渲染 */
        CommonUtils.setRoundedBackground(0xFFFFFFFF, 0, 0xFFE5E5E5, 15.f, title);
        CommonUtils.setRoundedBackground(0xFF333333, 0, 0xFFE5E5E5, 15.f, listBack);
        CommonUtils.setRoundedBackground(0xFFFFFFFF, 0, 0xFFE5E5E5, 15.f, list);

        /* 加载数据 */
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_h / 2.5f);
        title.setText("Music");

        // A new adapter is made on each open, with every row as tall as the title bar.
        musicAdapter = new MusicAdapter(context, items, size);
        list.setAdapter(musicAdapter);
        list.setDividerHeight(1);
        list.setOnItemClickListener(click);

        /* 初始化弹窗 */
        musicPopup = new PopupWindow(popup, W, (int) (H + title_h + gap));
        // The popup gets a fully transparent background drawable; being focusable and touchable
        // outside, a tap outside it dismisses it.
        musicPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        musicPopup.setFocusable(true);
        musicPopup.setOutsideTouchable(true);
        musicPopup.update();
        musicPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // The offsets are relative to this view's bottom-left corner. The popup is centred
        // horizontally, and vertically too when this view's bottom edge is at the bottom of the
        // screen: y = bottom - screenHeight + (screenHeight - total) / 2.
        musicPopup.showAsDropDown(this, (int) (screenWidth - W) / 2, (int) (-screenHeight + (screenHeight - title_h - gap - H) / 2f));
    }

    /**
     * Shows the thumbnails of whichever list it is given. Selection lives in each item's selected
     * flag, in the lists owned by lxMvView, so it survives swapping between the filter and split
     * lists.
     */
    public static class FilterAdapter extends BaseAdapter {
        private Context context = null;
        private List<EffectItem> items = null;
        private int itemHeight = 60;

        public FilterAdapter(Context mcontext, List<EffectItem> mitems) {
            context = mcontext;
            items = mitems;
        }

        public void selectItem(EffectItem item) {
            if (items == null)
                return;

            synchronized (items) {
                for (EffectItem effectItem : items) {
                    effectItem.selected = (effectItem == item);
                }
            }

            notifyDataSetChanged();
        }

        public void setItems(List<EffectItem> items) {
            this.items = items;

            notifyDataSetChanged();
        }

        /**
         * Returns the index of the first marked item, or 0 when none is marked.
         */
        public int getSelectedIndex() {
            synchronized (items) {
                for (EffectItem effectItem : items) {
                    if (effectItem.selected)
                        return items.indexOf(effectItem);
                }
            }

            return 0;
        }

        @Override
        public int getCount() {
            return (items == null ? 0 : items.size());
        }

        @Override
        public Object getItem(int position) {
            return (items == null ? null :
                    (position >= 0 && position < items.size() ? items.get(position) :
                            null));
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick uses position and the item itself instead.
            return 0;
        }

        /**
         * Cells are built once per recycled view and sized from the strip's height at that moment,
         * 16:10 wide. Example: height 200 gives a 320 × 200 cell with a 312 × 192 thumbnail inset
         * 4 px, where the background shows as a frame.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterViewHolder holder;
            float spacing = 4f;

            if (convertView == null) {
                FrameLayout item = new FrameLayout(context);

                convertView = item;
                holder = new FilterViewHolder();
                holder.background = new View(context);
                item.addView(holder.background);
                holder.thumb = new ImageView(context);
                item.addView(holder.thumb);
                holder.thumb.setScaleType(ImageView.ScaleType.FIT_XY);

                convertView.setTag(holder);

                float height = parent.getHeight();
                float width = height * (16f / 10f);
                CommonUtils.setAbsViewSize(0f, 0f, width, height, convertView);
                CommonUtils.setViewLayout(0f, 0f, width, height, holder.background);
                CommonUtils.setViewLayout(spacing, spacing, width - 2f * spacing, height - 2f * spacing, holder.thumb);
            }
            else {
                holder = (FilterViewHolder) convertView.getTag();
            }

            Object object = getItem(position);
            if (object instanceof EffectItem) {
                EffectItem item = (EffectItem) object;
                holder.thumb.setImageResource(item.resId);

                // The selected item gets a rounded background with a 4-wide red stroke. Others get
                // an empty background, so a recycled cell loses any earlier highlight.
                if (item.selected) {
                    CommonUtils.setRoundedBackground(-R.anim.abc_fade_in, 4,
                            0xFFFF0000, 0f,
                            holder.background);
                }
                else {
                    CommonUtils.setRoundedBackground(0, 0,
                            0, 0f,
                            holder.background);
                }
            }

            return convertView;
        }

        static class FilterViewHolder {
            private View background;
            private ImageView thumb;
        }
    }

    /**
     * type is fixed by the constructor used: 1 for split entries, 2 for lookup entries.
     * onItemClick branches on it.
     */
    public static class EffectItem {
        public int type = 0; //0-Unknown 1-split 2-lookup
        public String assetName = null;
        public int resId = 0;
        public boolean selected = false;

        /**
         * Split entry: only a thumbnail, no asset.
         */
        public EffectItem(int resId) {
            this.type = 1;
            this.assetName = null;
            this.resId = resId;
        }

        /**
         * Lookup entry: assetName names the lookup table image in assets, and null stands for the
         * original image.
         */
        public EffectItem(String assetName, int resId) {
            this.type = 2;
            this.assetName = assetName;
            this.resId = resId;
        }
    }

    /**
     * One popup row; name is both its label and its file name, and enabled controls whether the
     * row can be clicked.
     */
    static class MusicItem {
        public String name = null;
        public boolean selected = false;
        public boolean enabled = true;

        public MusicItem(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "Text:%s", name);
        }
    }

    /**
     * Fixed-height rows whose colour shows selection and whose alpha shows whether the row is
     * enabled.
     */
    static class MusicAdapter extends BaseAdapter {

        private Context context = null;
        private LayoutInflater inflater = null;
        private List<MusicItem> items = new ArrayList<MusicItem>();
        private int itemHeight = 60;

        public MusicAdapter(Context mcontext, List<MusicItem> mitems, int mItemHeight) {
            context = mcontext;
            inflater = LayoutInflater.from(context);
            items = mitems;
            itemHeight = mItemHeight;
        }

        @Override
        public int getCount() {
            return (items == null ? 0 : items.size());
        }

        @Override
        public Object getItem(int position) {
            return (items == null ? null :
                    (position >= 0 && position < items.size() ? items.get(position) :
                            null));
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MusicViewHolder holder;

            // Row width is read from the list's current width, but it is applied only when a new
            // row view is built.
            final float W = parent.getWidth();
            final float H = itemHeight;

            if (convertView == null) {
                FrameLayout item = new FrameLayout(context);

                convertView = item;
                holder = new MusicViewHolder();
                holder.label = new TextView(context);
                item.addView(holder.label);

                /* 初始配置 */
                holder.label.setTextColor(0xFF000000);
                holder.label.setGravity(Gravity.CENTER);

                convertView.setTag(holder);

                /* 控件适配 */
                CommonUtils.setAbsViewSize(0f, 0f, W, H, convertView);
                CommonUtils.setViewLayout(0f, 0f, W, H, holder.label);

                holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, H / 2.5f);
            }
            else {
                holder = (MusicViewHolder) convertView.getTag();
            }

            Object object = getItem(position);
            if (object instanceof MusicItem) {
                MusicItem item = (MusicItem) object;

                holder.label.setText(item.name);
                // Disabled rows are drawn at 30% alpha; the selected row is red and the others are
                // dark grey.
                holder.label.setAlpha(item.enabled ? 1f : 0.3f);
                holder.label.setTextColor(item.selected ? 0xFFFF3333 : 0xFF333333);
            }

            return convertView;
        }

        /**
         * ListView does not deliver clicks for rows reported as disabled here, so a disabled track
         * cannot be picked.
         */
        @Override
        public boolean isEnabled(int position) {
            return (items != null && position >= 0 && position < items.size() &&
                    items.get(position).enabled);
        }

        static class MusicViewHolder {
            private TextView label;
        }
    }

    /**
     * Lets the host react when the user leaves the panel through the exit button.
     */
    public interface ReturnListener {
        void onReturn(lxMvView view);
    }
}
