/*
 * Reaches the settings screen through the home screen's Settings button after the chosen device
 * has connected, then checks what each control saves to preferences, shows, or sends to the
 * device. Phone.device picks which device answers, through a system property, before the home
 * screen connects. Teardown drops the link, resets the device to "fld" and clears
 * MainActivity.needsCopy, so static state does not carry into the next test. Help and privacy
 * pages are built from the intents the previous screen started, while the last two tests build the
 * privacy page on its own.
 */
package com.renberio.camtechfpv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.briviLio.lxSigPro;
import com.example.sdk.UAVSDK;
import com.lcfld.nehemehawk.R;
import com.renberio.camtechfpv.myview.lgInputView;
import com.renberio.camtechfpv.myview.lxTopView;
import com.renberio.camtechfpv.myview.lxVTextBtn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.FldDevice;
import unnamed.CommonUtils;
import unnamed.LocaleUtils;
import unnamed.PreferenceUtils;
import unnamed.SdkManager;

/** Settings, help and privacy as the home screen's Settings button reaches them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private ActivityController<SetActivity> controller;
    private SetActivity set;

    @After
    public void tearDown() {
        MainActivity.needsCopy = false;
        Phone.hangUp();
        Phone.device("fld");
    }

    /**
     * Storage permission is granted before the home screen starts; Settings must be started for
     * result, since getNextStartedActivityForResult is what is read.
     */
    private void open(String device) {
        Phone.device(device);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Phone.until(SdkManager.getInstance()::isConnected));
        home.findViewById(R.id.mainSet).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(SetActivity.class, intent).setup();
        set = controller.get();
    }

    private TextView text(int id) {
        return set.findViewById(id);
    }

    /**
     * Right-hand mode saves UserDataRLHand true and colours the right label 0xFFFF6B6B and the
     * left one white; reading with a default of true after tapping left proves false was written.
     */
    @Test
    public void handModeIsSavedForTheSticks() {
        open("fld");
        set.findViewById(R.id.act_set_ctrlMode_r).performClick();
        assertTrue((Boolean) PreferenceUtils.getPreference(set, "UserDataRLHand", false));
        assertEquals(0xFFFF6B6B, text(R.id.act_set_ctrlMode_r).getCurrentTextColor());
        assertEquals(Color.WHITE, text(R.id.act_set_ctrlMode_l).getCurrentTextColor());
        set.findViewById(R.id.act_set_ctrlMode_l).performClick();
        assertFalse((Boolean) PreferenceUtils.getPreference(set, "UserDataRLHand", true));
    }

    /**
     * The tap goes to the inner lxVTextBtn_mainView, and UserDataUdrlMode becomes true.
     */
    @Test
    public void sticksCanBeHidden() {
        open("fld");
        lxVTextBtn hide = set.findViewById(R.id.act_set_UdrlHidn);
        hide.findViewById(R.id.lxVTextBtn_mainView).performClick();
        assertTrue((Boolean) PreferenceUtils.getPreference(set, "UserDataUdrlMode", false));
    }

    /**
     * The language row starts hidden, yet its buttons still respond. Choosing zh saves the
     * language and recreates the activity, so controller.get() returns a new instance whose locale
     * and title follow; choosing en recreates it again in English.
     */
    @Test
    public void languageIsSavedAndTheScreenComesBackInIt() {
        open("fld");
        assertEquals(View.GONE, set.findViewById(R.id.act_set_language_view).getVisibility());
        set.findViewById(R.id.act_set_language_zh).performClick();
        Phone.run(50);
        assertEquals("zh", LocaleUtils.getLanguage(set));
        assertNotSame(set, controller.get());
        set = controller.get();
        assertEquals("zh", set.getResources().getConfiguration().locale.getLanguage());
        assertEquals("设置", text(R.id.act_set_title).getText().toString());
        set.findViewById(R.id.act_set_language_en).performClick();
        Phone.run(50);
        set = controller.get();
        assertEquals("Settings", text(R.id.act_set_title).getText().toString());
    }

    /**
     * Without needsCopy no firmware image is placed in the app's files, and the button answers
     * with the NoUpdate toast.
     */
    @Test
    public void firmwareIsOfferedOnlyWhenAnImageCameWithTheApp() {
        open("fld");
        set.findViewById(R.id.act_set_upgrade).performClick();
        assertEquals(set.getString(R.string.NoUpdate), ShadowToast.getTextOfLatestToast());
    }

    /**
     * needsCopy makes the home screen copy the firmware image into external files; once it exists,
     * the update shows the progress view with the updating text, and the view hides when the
     * device reports the end, followed by the Update_UpEd toast.
     */
    @Test
    public void firmwareUpdateShowsTheDevicesProgressToTheEnd() {
        MainActivity.needsCopy = true;
        open("fld");
        File image = new File(set.getExternalFilesDir(null), "JL_ACSFC_pk.bfu");
        assertTrue(Phone.until(image::exists));
        set.findViewById(R.id.act_set_upgrade).performClick();
        View progress = set.findViewById(R.id.upgradeView);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(set.getString(R.string.upgrade_updating), text(R.id.lxUpgradeText).getText().toString());
        assertTrue(Phone.until(() -> progress.getVisibility() == View.GONE));
        assertEquals(set.getString(R.string.Update_UpEd), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Deleting the copied image before the update makes the device report an error, shown as a
     * toast starting with "error:0x", and the progress view stays hidden.
     */
    @Test
    public void firmwareUpdateWithoutItsImageShowsTheDevicesError() {
        MainActivity.needsCopy = true;
        open("fld");
        File image = new File(set.getExternalFilesDir(null), "JL_ACSFC_pk.bfu");
        assertTrue(Phone.until(image::exists));
        assertTrue(image.delete());
        set.findViewById(R.id.act_set_upgrade).performClick();
        assertTrue(Phone.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("error:0x")));
        assertEquals(View.GONE, set.findViewById(R.id.upgradeView).getVisibility());
    }

    /**
     * The typed name reaches the camera's access point setting, and a success toast follows.
     */
    @Test
    public void wifiNameGoesToTheCamera() {
        open("fld");
        lgInputView input = set.findViewById(R.id.act_set_wifi_ipt);
        ((TextView) input.findViewById(R.id.lgInputViewEdit)).setText("Hawk-1");
        set.findViewById(R.id.act_set_wifi_btn).performClick();
        assertEquals("Hawk-1", FldDevice.apSsid());
        assertEquals("设置:成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With the uav device the same button writes the name to UAVSDK's ssid field instead.
     */
    @Test
    public void wifiNameGoesToTheDrone() {
        open("uav");
        ((TextView) set.findViewById(R.id.act_set_wifi_ipt).findViewById(R.id.lgInputViewEdit)).setText("Hawk-2");
        set.findViewById(R.id.act_set_wifi_btn).performClick();
        assertEquals("Hawk-2", UAVSDK.getInstance().ssid);
    }

    /**
     * Tapping with an empty field only shows a prompt toast. setWifiConfig returns -2 for a
     * refused version and 0 once the version is accepted.
     */
    @Test
    public void anEmptyOrUnsupportedWifiNameIsRefused() {
        open("fld");
        set.findViewById(R.id.act_set_wifi_btn).performClick();
        assertEquals("请输入WiFi SSID.", ShadowToast.getTextOfLatestToast());
        // Camera firmware before 0.3 cannot take a Wi-Fi name.
        lxSigPro.getInstance().mHwInFo.init("{\"devver\":\"0.2\"}");
        assertEquals(-2, SdkManager.getInstance().setWifiConfig("Hawk-3"));
        lxSigPro.getInstance().mHwInFo.init("{\"devver\":\"0.3\"}");
        assertEquals(0, SdkManager.getInstance().setWifiConfig("Hawk-3"));
    }

    /**
     * Ten title taps followed by a long press set UserDataSetWiFi to true, and the Wi-Fi row is
     * then hidden.
     */
    @Test
    public void tenTitleTapsAndALongPressToggleTheWifiRow() {
        open("fld");
        View title = set.findViewById(R.id.act_set_title);
        for (int i = 0; i < 10; i++) title.performClick();
        title.performLongClick();
        assertTrue((Boolean) PreferenceUtils.getPreference(set, "UserDataSetWiFi", false));
        assertEquals(View.GONE, set.findViewById(R.id.act_set_wifi_view).getVisibility());
    }

    @Test
    public void returnLeaves() {
        open("fld");
        set.findViewById(R.id.act_set_return_btn).performClick();
        assertTrue(set.isFinishing());
    }

    /**
     * Builds HelpActivity from the intent the Settings help row started.
     */
    private HelpActivity help() {
        open("fld");
        set.findViewById(R.id.act_set_help).performClick();
        Intent intent = shadowOf(set).getNextStartedActivity();
        return Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
    }

    /**
     * The version text must match exactly, including its two trailing spaces. Moving to page 1
     * colours the second dot red, 0xFFFF0000; a long press on the version saves bShowFpsText true,
     * and the back button finishes.
     */
    @Test
    public void helpHasTwoPagesWithDotsAndTheVersion() {
        HelpActivity help = help();
        ViewPager pager = help.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("vv1.0.3(20220526)  ", ((TextView) help.findViewById(R.id.versionText)).getText().toString());
        java.util.List<View> dots = Phone.field(help, "dotViews");
        pager.setCurrentItem(1);
        assertEquals(0xFFFF0000, ((android.graphics.drawable.ColorDrawable) dots.get(1).getBackground()).getColor());
        help.findViewById(R.id.versionText).performLongClick();
        assertTrue((Boolean) PreferenceUtils.getPreference(help, "bShowFpsText", false));
        help.findViewById(R.id.helpback).performClick();
        assertTrue(help.isFinishing());
    }

    /**
     * Tapping the help title opens the privacy page, which loads privacy.html from the app's
     * assets; its top bar's left button closes it.
     */
    @Test
    public void privacyPageOpensFromTheHelpTitle() {
        HelpActivity help = help();
        help.findViewById(R.id.helptitle).performClick();
        Intent intent = shadowOf(help).getNextStartedActivity();
        ActivityPrivacy privacy = Robolectric.buildActivity(ActivityPrivacy.class, intent).setup().get();
        WebView web = privacy.findViewById(R.id.ActPrivacyWebView);
        assertEquals("file:///android_asset/privacy.html", shadowOf(web).getLastLoadedUrl());
        lxTopView top = Phone.field(privacy, "topView");
        top.getLeftButton().performClick();
        assertTrue(privacy.isFinishing());
    }

    /**
     * An accelerometer is added so the page has a sensor to listen to. Switching qualifiers to 640
     * by 360 dp and passing the new configuration must resize the top bar to screenWidth, and
     * destroying the page must leave no sensor listener registered.
     */
    @Test
    public void privacyPageFollowsARotationAndLetsGoOfTheOrientationSensor() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<ActivityPrivacy> page = Robolectric.buildActivity(ActivityPrivacy.class).setup();
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        RuntimeEnvironment.setQualifiers("w640dp-h360dp");
        page.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        lxTopView top = Phone.field(page.get(), "topView");
        assertEquals((int) page.get().screenWidth, top.getLayoutParams().width);
        page.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    /**
     * The page opens with the fullscreen UI flag set; setFullScreen false clears both that flag
     * and the window's FLAG_FULLSCREEN.
     */
    @Test
    public void thePrivacyPagesFullScreenCanBeLeft() {
        ActivityPrivacy page = Robolectric.buildActivity(ActivityPrivacy.class).setup().get();
        View decor = page.getWindow().getDecorView();
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        CommonUtils.setFullScreen(page, false);
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertEquals(0, page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
