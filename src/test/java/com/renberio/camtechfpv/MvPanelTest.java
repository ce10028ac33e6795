/*
 * Opens the control screen the way the home screen does, once SdkManager reports a connection, and
 * reaches into its lxMvView through Phone.field to press the panel's private buttons and pick rows
 * in its effect list. Each action is followed by a short Phone.run so animations, handlers and the
 * render log catch up before state is read back from the panel, its filters and its music player.
 * Teardown destroys the activity and drops the device link, so every test opens on a fresh
 * connection.
 */
package com.renberio.camtechfpv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaFormat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.briviLio.lxFilter.lxFilterLookup;
import com.briviLio.lxFilter.lxFilterWaterRipple;
import com.lcfld.nehemehawk.R;
import com.renberio.camtechfpv.lxCtrlView.lxCtrlView;
import com.renberio.camtechfpv.lxCtrlView.lxMvView;
import com.renberio.camtechfpv.myview.lxBtn;
import com.tools.HorizontalListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.SdkManager;

/** The MV effects panel as the control screen joins it. */
@RunWith(RobolectricTestRunner.class)
public class MvPanelTest {
    /**
     * Kept so teardown and the copy test can destroy the screen; null means there is nothing to
     * tear down.
     */
    private ActivityController<NewControlActivity> controller;
    private NewControlActivity activity;
    private lxMvView mv;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        Phone.hangUp();
    }

    /**
     * Waits up to five seconds for the link, then builds the control activity from the intent the
     * start button launched; the 300 ms run lets the panel finish its setup.
     */
    private void open() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Phone.until(SdkManager.getInstance()::isConnected));
        home.findViewById(R.id.act_main_start).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        controller = Robolectric.buildActivity(NewControlActivity.class, intent).setup();
        activity = controller.get();
        mv = Phone.field(activity, "mvView");
        Phone.run(300);
    }

    /**
     * Looks the button up by field name, so a renamed field fails the test with the AssertionError
     * from Phone.field.
     */
    private void click(String button) {
        Phone.<lxBtn>field(mv, button).performClick();
        Phone.run(50);
    }

    /**
     * Passes a null view, so the pick rests on the position alone.
     */
    private void pick(int position) {
        HorizontalListView list = Phone.field(mv, "effectList");
        list.performItemClick(null, position, 0);
        Phone.run(50);
    }

    /**
     * The MV button is taken from the control view for the current view type; it is GONE, yet
     * performClick still runs its listener. After 400 ms the panel's left margin is 0, on screen,
     * and after exit it equals the panel's width, pushed fully off to the right.
     */
    @Test
    public void mvButtonSlidesThePanelInAndReturnSlidesItOut() {
        open();
        lxCtrlView ctrl = Phone.field(activity, "ctrlView");
        Map<?, ?> views = Phone.field(ctrl, "views");
        lxBtn mvBtn = Phone.field(views.get(ctrl.getViewType()), "mvBtn");
        assertEquals(View.GONE, mvBtn.getVisibility());
        mvBtn.performClick();
        Phone.run(400);
        assertEquals(0, ((FrameLayout.LayoutParams) mv.getLayoutParams()).leftMargin);
        click("exitButton");
        Phone.run(400);
        assertEquals(mv.getWidth(), ((FrameLayout.LayoutParams) mv.getLayoutParams()).leftMargin);
    }

    /**
     * Row 3 turns the lookup filter on at strength 0.8 and shows the strength bar; row 0 turns it
     * off and hides the bar.
     */
    @Test
    public void aColourFilterHandsItsLookupTableAndStrength() {
        open();
        lxFilterLookup lookup = Phone.field(mv, "lookupFilter");
        click("filterButton");
        assertEquals(View.VISIBLE, Phone.<View>field(mv, "effectList").getVisibility());
        pick(3);
        assertTrue(lookup.getIsUse());
        assertEquals(0.8f, lookup.getVl(), 0.001f);
        assertEquals(View.VISIBLE, Phone.<View>field(mv, "strengthBar").getVisibility());
        assertEquals(3, Phone.<lxMvView.FilterAdapter>field(mv, "filterAdapter").getSelectedIndex());
        pick(0);
        assertFalse(lookup.getIsUse());
        assertEquals(View.GONE, Phone.<View>field(mv, "strengthBar").getVisibility());
    }

    /**
     * Row i sets split i and logs its grid under the lxEglView tag, for example row 3 logs "2 2";
     * the log is cleared before each pick so an earlier message cannot satisfy a later check.
     */
    @Test
    public void eachSplitSetsItsGrid() {
        open();
        click("splitButton");
        String[] grids = {"1 1", "2 1", "3 1", "2 2", "3 2", "3 3"};
        for (int i = 0; i < grids.length; i++) {
            ShadowLog.clear();
            pick(i);
            assertEquals(i, mv.getSplit());
            List<String> logged = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("lxEglView")) logged.add(item.msg);
            assertTrue(logged.contains("setSplitScreen: " + grids[i]));
        }
    }

    /**
     * While on, the ripple's speed value keeps growing, so after 300 ms it exceeds the reading
     * taken at switch-on.
     */
    @Test
    public void waterRippleRunsWhileOn() {
        open();
        lxFilterWaterRipple ripple = Phone.field(mv, "waterRippleFilter");
        click("waterButton");
        assertTrue(ripple.getIsUse());
        float speed = ripple.getSpeed();
        Phone.run(300);
        assertTrue(ripple.getSpeed() > speed);
        click("waterButton");
        assertFalse(ripple.getIsUse());
    }

    @Test
    public void rollTurnsThePictureWhileOn() {
        open();
        click("rollButton");
        assertTrue(mv.getBRoll());
        click("rollButton");
        assertFalse(mv.getBRoll());
    }

    /**
     * Starting from 0, each tap advances the mode and wraps after 2, giving 1, 2, 0, 1 over four
     * taps.
     */
    @Test
    public void fitModeCyclesFillFitCrop() {
        open();
        int[] modes = new int[4];
        for (int i = 0; i < 4; i++) {
            click("cModeButton");
            modes[i] = mv.getCMode();
        }
        assertArrayEquals(new int[]{1, 2, 0, 1}, modes);
    }

    /**
     * The track is copied in the background, so the test waits for it, then registers a 2 s mono
     * AAC track for that path with ShadowMediaExtractor so the player can open it. Row 4 of the
     * popup list selects that file, marks the button and starts the decode thread; row 0 clears
     * the path and unmarks the button.
     */
    @Test
    public void aChosenTrackPlaysAndNullStopsIt() {
        open();
        File track = new File(activity.getExternalFilesDir("music"), "Now.m4v");
        assertTrue(Phone.until(track::exists));
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        aac.setLong(MediaFormat.KEY_DURATION, 2000000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(track.getAbsolutePath()), aac, new byte[4096]);
        click("musicButton");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = findList(popup.getContentView());
        list.performItemClick(null, 4, 0);
        Phone.run(100);
        assertEquals(track.getAbsolutePath(), mv.getMusicPath());
        assertTrue(Phone.<lxBtn>field(mv, "musicButton").getSel());
        assertNotNull(Phone.field(Phone.field(mv, "musicPlayer"), "decodeT"));

        click("musicButton");
        findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        assertNull(mv.getMusicPath());
        assertFalse(Phone.<lxBtn>field(mv, "musicButton").getSel());
    }

    /**
     * Depth-first search returning the first ListView at or under the given view, or null when
     * there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Waits for one copied track, destroys the screen, deletes another track and opens again; the
     * deleted file reappearing shows the copy runs on every open, not only the first.
     */
    @Test
    public void theTracksAreCopiedAtEachOpen() {
        open();
        File dir = activity.getExternalFilesDir("music");
        assertTrue(Phone.until(() -> new File(dir, "你知道世界上最心疼的感觉吗.m4v").exists()));
        controller.pause().stop().destroy();
        controller = null;
        File track = new File(dir, "Aloha Heja.m4v");
        assertTrue(track.delete());
        open();
        assertTrue(Phone.until(track::exists));
    }
}
