/*
 * Drives the control screen as a user reaches it. Each test picks a device with Phone.device,
 * opens the home screen, waits for the link, clicks Start and builds NewControlActivity from the
 * intent that click produced. Panel buttons are looked up by field name inside the panel that
 * matches the current view type. After each click the test gives Phone.run time, then checks the
 * control frame, sound, toast, preference or view state that results. Frames sent to the camera
 * are read from FldDevice, and frames sent to the drone from UAVSDK's lastCtlMsg. tearDown
 * destroys the activity, hangs up and resets the device to fld, so the shared SdkManager starts
 * each test in the same state.
 */
package com.renberio.camtechfpv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.briviLio.lxEglView;
import com.briviLio.lxSigPro;
import com.example.sdk.UAVSDK;
import com.lcfld.nehemehawk.R;
import com.renberio.camtechfpv.lxCtrlView.lxCtrlView;
import com.renberio.camtechfpv.lxCtrlView.lxMvView;
import com.renberio.camtechfpv.lxCtrlView.lxRectView;
import com.renberio.camtechfpv.myview.lgCarSlider;
import com.renberio.camtechfpv.myview.lxBtn;
import com.renberio.camtechfpv.myview.lxCtrlHelpWds;
import com.renberio.camtechfpv.myview.lxPathView;
import com.renberio.camtechfpv.myview.lxHraeSlider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.FldDevice;
import unnamed.PreferenceUtils;
import unnamed.SdkManager;
import unnamed.UavSdkController;

/** The control screen as the user reaches it from the home screen, with each stand-in device. */
@RunWith(RobolectricTestRunner.class)
public class ControlScreenTest {
    /**
     * The whole frame that controlOffSendsTheIdleFrameThenStops and controlOnSendsAFrameEveryTick
     * expect. Other tests check single bytes of the last frame against values that differ from
     * these.
     */
    private static final byte[] IDLE = {0x66, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x40, 0x40, (byte) 0x99};

    /**
     * A singleton shared with the activities, so connection state outlives a test unless tearDown
     * resets it.
     */
    private final SdkManager sdk = SdkManager.getInstance();
    /**
     * Kept so tearDown, and handModeSwapsTheSticks between its two opens, can drive the screen
     * through pause, stop and destroy.
     */
    private ActivityController<NewControlActivity> controller;
    private NewControlActivity activity;

    @Before
    public void setUp() {
        // Granted before any activity is built, so the screens run past their permission checks.
        // HomeScreenTest shows MainActivity asking for these same two permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // The controller is null when open failed before building the control screen, and then
        // there is nothing to tear down.
        if (controller != null) controller.pause().stop().destroy();
        // The device goes back to fld after the hang-up, because the next test's open or connect
        // depends on which device is selected.
        Phone.hangUp();
        Phone.device("fld");
    }

    /** Home screen, connect, Start. */
    private void open(String device) {
        // The device must be chosen before MainActivity is built, because starting the home screen
        // is what begins the connection.
        Phone.device(device);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test fails here if the link never comes up, so no test runs the control screen
        // without a connection.
        assertTrue(Phone.until(sdk::isConnected));
        home.findViewById(R.id.act_main_start).performClick();
        // Under Robolectric the click does not launch anything. The started intent is taken from
        // the home screen's shadow and replayed, so the control screen receives exactly what Start
        // sent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        controller = Robolectric.buildActivity(NewControlActivity.class, intent).setup();
        activity = controller.get();
        // Lets the new screen settle, so its first frames and timers have run before the test
        // acts.
        Phone.run(300);
    }

    private lxCtrlView ctrl() {
        // The private ctrlView field of the activity, looked up by its name.
        return Phone.field(activity, "ctrlView");
    }

    /** A part of the panel on show (lxFldCtrlView or lxUavCtrlView) by its field name. */
    private <T> T panel(String name) {
        // The views map is keyed by view type. Reading it with getViewType() picks the panel that
        // is on show, for example the UAV panel after open("uav").
        Map<?, ?> views = Phone.field(ctrl(), "views");
        return Phone.field(views.get(ctrl().getViewType()), name);
    }

    private void click(String button) {
        this.<lxBtn>panel(button).performClick();
        // 120 ms covers more than two of the 50 ms send ticks, so the last frame already reflects
        // the click.
        Phone.run(120);
    }

    private static byte[] fldFrame() {
        return FldDevice.lastForward();
    }

    private static byte[] uavFrame() {
        // Stays null until a control message has been sent, which is why the follow tests check
        // for null first.
        return UAVSDK.getInstance().lastCtlMsg;
    }

    private static boolean played(int sound) {
        // The SoundPool is a static field of MyApplication. Its shadow records which raw resource
        // ids were played.
        SoundPool pool = Phone.field(MyApplication.class, "soundPool");
        return shadowOf(pool).wasResourcePlayed(sound);
    }

    /**
     * Sends one event per action, all at the same point and timestamp, recycling each one after
     * dispatch. Passing ACTION_DOWN then ACTION_UP makes a tap.
     */
    private static void touch(View view, float x, float y, int... actions) {
        long t = SystemClock.uptimeMillis();
        for (int action : actions) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void liveVideoReachesTheView() {
        open("fld");
        lxEglView view = activity.findViewById(R.id.sView);
        // A frame rate needs frames over time, so the test waits for it rather than checking once.
        assertTrue(Phone.until(() -> view.getCurFps() >= 5));
        // PlayState 1 means playback is on, and returnLeavesAndStopsTheStream expects it to be 0
        // after leaving.
        assertEquals(1, lxSigPro.getInstance().PlayState());
    }

    @Test
    public void droneVideoReachesTheViewInTheUavPanel() {
        open("uav");
        assertEquals(lxCtrlView.ViewType.elxCtrlViewTypeUav, ctrl().getViewType());
        lxEglView view = activity.findViewById(R.id.sView);
        assertTrue(Phone.until(() -> view.getCurFps() >= 5));
    }

    @Test
    public void photoCapturesOnTheDeviceWithSoundAndToast() {
        open("fld");
        // Counting from the value before the click makes the check immune to captures made
        // earlier.
        int before = FldDevice.captureCount();
        click("photoBtn");
        assertEquals(before + 1, FldDevice.captureCount());
        assertTrue(played(R.raw.takephoto));
        assertEquals(activity.getString(R.string.snapshot), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoWhileDisconnectedAsksToConnect() {
        open("fld");
        // The hang-up comes after the screen opened, so the button meets a lost link and answers
        // with plsConnect instead of capturing.
        Phone.hangUp();
        click("photoBtn");
        assertEquals(activity.getString(R.string.plsConnect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordStartsAndStopsOnPhoneAndDevice() {
        open("fld");
        lxEglView view = activity.findViewById(R.id.sView);
        // One click has to start three things together: the button's selected state, recording on
        // the device's card, and recording in the view. The second click must undo all three, each
        // with its own sound.
        click("recordBtn");
        assertTrue(this.<lxBtn>panel("recordBtn").getSel());
        assertTrue(FldDevice.sdRecording());
        assertNotEquals(0, view.getRecState());
        assertTrue(played(R.raw.recode_start));
        click("recordBtn");
        assertFalse(FldDevice.sdRecording());
        assertEquals(0, view.getRecState());
        assertTrue(played(R.raw.recode_stop));
    }

    @Test
    public void theCamerasOwnButtonsTakeAPhotoAndRecord() {
        open("fld");
        int before = FldDevice.captureCount();
        // The flags follow the assertions: false with 1 captures, true with 1 starts recording,
        // true with 0 stops it. Each press is given 100 ms to reach the screen.
        FldDevice.pressButton(false, 1);
        Phone.run(100);
        assertEquals(before + 1, FldDevice.captureCount());
        FldDevice.pressButton(true, 1);
        Phone.run(100);
        assertTrue(ctrl().getRecordBtnState());
        FldDevice.pressButton(true, 0);
        Phone.run(100);
        assertFalse(ctrl().getRecordBtnState());
    }

    @Test
    public void theDronesButtonsTakeAPhotoAndToggleRecording() {
        open("uav");
        // Messages fed straight into the controller, as if they had come from the drone. The first
        // should bring the snapshot toast and the second should turn recording on.
        UavSdkController.getInstance().handleCtlMsg(new byte[]{0, 0x71}, 0);
        Phone.run(100);
        assertEquals(activity.getString(R.string.snapshot), ShadowToast.getTextOfLatestToast());
        UavSdkController.getInstance().handleCtlMsg(new byte[]{0, 0x72}, 0);
        Phone.run(100);
        assertTrue(ctrl().getRecordBtnState());
    }

    @Test
    public void controlOffSendsTheIdleFrameThenStops() {
        open("fld");
        assertFalse(ctrl().getOnoffBtnState());
        assertArrayEquals(IDLE, fldFrame());
        // Ten idle frames, one per 50 ms tick, then nothing.
        Phone.run(600);
        int sent = FldDevice.forwardCount();
        Phone.run(600);
        assertEquals(sent, FldDevice.forwardCount());
    }

    @Test
    public void controlOnSendsAFrameEveryTick() {
        open("fld");
        click("onoffBtn");
        int sent = FldDevice.forwardCount();
        Phone.run(500);
        // Ten ticks fit in 500 ms, so at least six leaves room for timing slack.
        assertTrue(FldDevice.forwardCount() - sent >= 6);
        // Centred sticks and trims with altitude hold: the idle frame again.
        assertArrayEquals(IDLE, fldFrame());
    }

    @Test
    public void flightButtonsSetTheirFlagsAndTakeOffReleasesItself() {
        open("fld");
        click("onoffBtn");
        click("upBtn");
        // Byte 5 carries the flight flags. upBtn sets it to 0x41, and after 1400 ms it must be
        // back to 0x40 without another click.
        assertEquals(0x41, fldFrame()[5]);
        Phone.run(1400);
        assertEquals(0x40, fldFrame()[5]);
        click("stopBtn");
        assertEquals(0x44, fldFrame()[5]);
        click("moreBtn");
        click("headlessBtn");
        // Masking makes the signed byte compare as 0 to 255. With stop on and headless added, 0x44
        // | 0x10 gives 0x54.
        assertEquals(0x54, fldFrame()[5] & 0xFF);
        click("hlBtn");
        // The 0x40 bit must clear, and upBtn must disappear with it.
        assertEquals(0, fldFrame()[5] & 0x40);
        assertEquals(View.GONE, this.<View>panel("upBtn").getVisibility());
    }

    @Test
    public void gyroCalibrationResetsTheTrims() {
        open("fld");
        click("onoffBtn");
        // The trim is set to 40 beforehand, so the reset to 32 can be seen in both the stored
        // preference and the slider.
        PreferenceUtils.putPreference(activity, "UserDataAILETun", 40.0f);
        click("moreBtn");
        click("gyoCheckBtn");
        assertEquals(0x60, fldFrame()[5] & 0xFF);
        assertEquals(32.0f, (Float) PreferenceUtils.getPreference(activity, "UserDataAILETun", 0f), 0);
        assertEquals(32.0f, this.<lgCarSlider>panel("ailSlider").getValue(), 0);
    }

    @Test
    public void speedStepsCycleThirtySixtyHundred() {
        open("fld");
        click("onoffBtn");
        int[] steps = new int[4];
        for (int i = 0; i < 4; i++) {
            // The state is read before each click, and four reads show the cycle wrapping from 2
            // back to 0.
            steps[i] = ctrl().getSpeedBtnState();
            click("speedBtn");
        }
        assertArrayEquals(new int[]{0, 1, 2, 0}, steps);
    }

    @Test
    public void flipPushesTheStickFullyOneWay() {
        open("fld");
        click("onoffBtn");
        click("rollBtn");
        // With flip armed, a path point at full x and centred y must set the roll flag, push byte
        // 1 to its maximum and set byte 5 to 0x48.
        ctrl().setPathPercent(100, 50);
        Phone.run(120);
        assertEquals(1, ctrl().getXyRollFlag());
        // Casting to byte gives -1, which is what the signed frame byte holds. A plain 0xFF would
        // be the int 255 and never match.
        assertEquals((byte) 0xFF, fldFrame()[1]);
        assertEquals(0x48, fldFrame()[5]);
    }

    @Test
    public void trimsAreSavedAndShiftTheChannel() {
        open("fld");
        click("onoffBtn");
        lgCarSlider ail = panel("ailSlider");
        float before = ail.getValue();
        // A tap one pixel inside the right edge raises the aileron trim by one step.
        touch(ail, ail.getWidth() - 1, 1, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        Phone.run(120);
        assertEquals(before + 1, (Float) PreferenceUtils.getPreference(activity, "UserDataAILETun", 0f), 0);
        // The stored trim grows by exactly 1, and byte 1 of the frame reads 0x81.
        assertEquals(0x81, fldFrame()[1] & 0xFF);
    }

    @Test
    public void aDrawnPathFliesTheDrone() {
        open("fld");
        click("onoffBtn");
        click("pathBtn");
        lxPathView path = panel("pathView");
        touch(path, 100, 100, MotionEvent.ACTION_DOWN);
        // The path runs rightwards in 30-pixel steps from x 100 to 400 at a fixed y. The drone
        // should then get a byte 1 above 0x80.
        for (int x = 130; x <= 400; x += 30) touch(path, x, 100, MotionEvent.ACTION_MOVE);
        touch(path, 400, 100, MotionEvent.ACTION_UP);
        assertTrue(Phone.until(() -> (fldFrame()[1] & 0xFF) > 0x80));
    }

    @Test
    public void aNewPathOutlivesTheEndOfTheLastOne() throws InterruptedException {
        open("fld");
        click("onoffBtn");
        click("pathBtn");
        lxPathView path = panel("pathView");
        touch(path, 100, 100, MotionEvent.ACTION_DOWN);
        touch(path, 110, 100, MotionEvent.ACTION_UP);
        // The short flight ends while the screen is busy; then a new path begins.
        Thread.sleep(500);
        touch(path, 200, 200, MotionEvent.ACTION_DOWN);
        Phone.run(100);
        // The new path must still be drawing once the queued end of the old flight has run.
        assertTrue(Phone.<Boolean>field(path, "drawing"));
    }

    @Test
    public void aStickWithoutTheEllipseLimitFollowsTheFinger() {
        open("fld");
        click("onoffBtn");
        lxHraeSlider stick = panel("eaSlider");
        // With the ellipse limit off, dragging from the centre to the right edge must give an x of
        // 1.0, within 0.01.
        stick.limitToEllipse = false;
        touch(stick, stick.getWidth() / 2f, stick.getHeight() / 2f, MotionEvent.ACTION_DOWN);
        touch(stick, stick.getWidth(), stick.getHeight() / 2f, MotionEvent.ACTION_MOVE);
        assertEquals(1.0f, stick.getXPercent(), 0.01f);
    }

    @Test
    public void tiltSteersAndLocksTheOrientation() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before the screen opens, so it already exists when the
        // activity looks for sensors.
        shadowSensors.addSensor(accelerometer);
        open("fld");
        click("onoffBtn");
        click("gyoBtn");
        // Tilt control locks the screen to fixed landscape, and turning it off gives back user
        // landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Held level, then tipped by 3 m/s² on z.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 6.8f}).build());
        Phone.run(120);
        // The level reading comes first and the tipped one second. The change between them must
        // move byte 1 away from 0x80.
        assertNotEquals((byte) 0x80, fldFrame()[1]);
        click("gyoBtn");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void mirrorIsRememberedForTheCamera() {
        open("fld");
        click("moreBtn");
        click("mirrorBtn");
        // The mirror choice is stored under a preference key for this camera type.
        assertTrue((Boolean) PreferenceUtils.getPreference(activity, "UserDataMirrorFldMc", false));
    }

    @Test
    public void vrSplitsTheView() {
        open("fld");
        click("moreBtn");
        click("vr3DBtn");
        lxEglView view = activity.findViewById(R.id.sView);
        assertTrue(view.getVr3d());
        // VR mode must set the flag on the video view and a split of 1 on the activity's mvView.
        assertEquals(1, this.<lxMvView>field("mvView").getSplit());
    }

    private <T> T field(String name) {
        // The named private field of the activity, read like ctrl() reads ctrlView.
        return Phone.field(activity, name);
    }

    @Test
    public void zoomSliderSetsTheViewScale() {
        open("fld");
        click("sclBtn");
        View slider = panel("sclSlider");
        assertEquals(View.VISIBLE, slider.getVisibility());
        // Clearing the log first means only this drag's messages are searched.
        ShadowLog.clear();
        touch(slider, 0, 1, MotionEvent.ACTION_DOWN);
        // An x of 100000 lies far past the slider's right edge, so the drag goes to the top of its
        // range, logged as 5.9.
        touch(slider, 100000, 1, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        boolean scaled = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NewControlActivity")) {
            // Or-assignment keeps a match once found, so any one matching entry is enough.
            scaled |= item.msg.equals("lxCtrlViewSclChangeCbk: 5.9");
        }
        assertTrue(scaled);
        click("sclBtn");
        assertEquals(View.GONE, slider.getVisibility());
    }

    @Test
    public void cameraSwitchTurnsToTheOtherLens() {
        open("uav");
        click("swCamBtn");
        // Each click changes the camera index, 0 to 1 and back to 0.
        assertEquals(1, UAVSDK.getInstance().cameraIndex);
        click("swCamBtn");
        assertEquals(0, UAVSDK.getInstance().cameraIndex);
    }

    @Test
    public void palmFollowSteersFromThePalm() {
        open("uav");
        click("moreBtn");
        click("handFlowBtn");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.track_RectView).getVisibility());
        // The follow command must reach the drone as a nine-byte frame with bit 0x01 of byte 1
        // set.
        assertTrue(Phone.until(() -> uavFrame() != null && uavFrame().length == 9 && (uavFrame()[1] & 1) != 0));
        click("handFlowBtn");
        assertEquals(View.GONE, activity.findViewById(R.id.track_RectView).getVisibility());
    }

    @Test
    public void personFollowTracksTheTappedPerson() {
        open("uav");
        click("moreBtn");
        click("personFlowBtn");
        // Person follow first opens a dialog. A tap in the middle of the rectangle view then
        // selects the target, and bit 0x02 of byte 1 is expected.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        lxRectView rect = activity.findViewById(R.id.track_RectView);
        touch(rect, rect.getWidth() / 2f, rect.getHeight() / 2f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertTrue(Phone.until(() -> uavFrame() != null && uavFrame().length == 9 && (uavFrame()[1] & 2) != 0));
    }

    @Test
    public void followWithoutAnAnswerTimesOut() {
        open("uav");
        click("moreBtn");
        click("personFlowBtn");
        // With the drone stopped, nothing answers the follow request. The timeout toast must not
        // show within 1000 ms but must show later.
        UAVSDK.getInstance().nativeStop();
        lxRectView rect = activity.findViewById(R.id.track_RectView);
        touch(rect, 10, 10, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        Phone.run(1000);
        assertNotEquals(activity.getString(R.string.lossFollowTimeOut), ShadowToast.getTextOfLatestToast());
        assertTrue(Phone.until(() -> activity.getString(R.string.lossFollowTimeOut).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void gestureShutterSeesNothingBehindTheLicence() {
        open("uav");
        click("moreBtn");
        click("gestureBtn");
        // After 1500 ms with gesture detection on, the screen must not be recording and must have
        // shown no toast at all.
        Phone.run(1500);
        assertFalse(ctrl().getRecordBtnState());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewDroneConnectionTurnsTheGestureButtonOff() {
        open("uav");
        click("moreBtn");
        click("gestureBtn");
        assertTrue(ctrl().getGestureBtnState());
        // The message is handed to the controller as the drone would send it, and the gesture
        // button must turn itself off.
        UavSdkController.getInstance().handleCtlMsg(new byte[]{1, 0x6A}, 0);
        assertTrue(Phone.until(() -> !ctrl().getGestureBtnState()));
    }

    @Test
    public void aFailedGestureSnapshotReopensDetection() {
        open("uav");
        click("moreBtn");
        click("mirrorBtn");
        click("gestureBtn");
        assertTrue(Phone.until(() -> !Phone.<Boolean>field(activity, "gestureReady")));
        // A snapshot callback with -1 as its first argument must set gestureReady back to true, so
        // detection starts again.
        activity.onSnapshotCbk(-1, 0, 0, 0, 0, 0, null, null);
        assertTrue(Phone.until(() -> Phone.<Boolean>field(activity, "gestureReady")));
    }

    @Test
    public void filesOpensTheFilesScreen() {
        open("fld");
        click("filesBtn");
        // The files button must start FilesActivity, read from the intent the activity recorded.
        assertEquals(FilesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void returnLeavesAndStopsTheStream() {
        open("fld");
        click("returnBtn");
        assertTrue(activity.isFinishing());
        // Leaving through return must both finish the screen and take PlayState back to 0.
        assertEquals(0, lxSigPro.getInstance().PlayState());
    }

    @Test
    public void helpOverlayShowsUntilOk() {
        open("fld");
        lxCtrlHelpWds help = field("helpWidget");
        // The help overlay is on show when the screen first opens, and only its OK button hides
        // it.
        assertEquals(View.VISIBLE, help.getVisibility());
        Phone.<View>field(help, "okButton").performClick();
        assertEquals(View.GONE, help.getVisibility());
    }

    @Test
    public void busyDroneShowsTheBusyNotice() {
        open("uav");
        TextView busy = activity.findViewById(R.id.devBusyTextV);
        assertEquals(View.GONE, busy.getVisibility());
        // Before this message arrives from the drone the busy notice is hidden, and after it the
        // notice is visible.
        UavSdkController.getInstance().handleCtlMsg(new byte[]{1, 0x69}, 0);
        Phone.run(100);
        assertEquals(View.VISIBLE, busy.getVisibility());
    }

    @Test
    public void handModeSwapsTheSticks() {
        PreferenceUtils.putPreference(RuntimeEnvironment.getApplication(), "UserDataRLHand", false);
        open("fld");
        lxHraeSlider throttle = panel("trSlider");
        // With UserDataRLHand false, the throttle stick sits in the left half of the window.
        assertTrue(throttle.getLeft() < activity.getWindow().getDecorView().getWidth() / 2);
        controller.pause().stop().destroy();
        // Set to null so that, if the second open fails before it builds a new screen, tearDown
        // does not destroy this one a second time.
        controller = null;
        PreferenceUtils.putPreference(RuntimeEnvironment.getApplication(), "UserDataRLHand", true);
        open("fld");
        lxHraeSlider throttleLeftHand = panel("trSlider");
        // With the preference true, the throttle moves to the right half and the other stick to
        // the left half.
        assertTrue(throttleLeftHand.getLeft() >= activity.getWindow().getDecorView().getWidth() / 2);
        assertTrue(this.<lxHraeSlider>panel("eaSlider").getRight() <= activity.getWindow().getDecorView().getWidth() / 2);
    }
}
