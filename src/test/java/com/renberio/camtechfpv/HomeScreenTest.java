/*
 * Tests the home screen, MainActivity: connecting to each device when it starts, staying down when
 * no device answers, and refreshing the WiFi name. It also covers the WiFi, Start and settings
 * buttons, the permission request, double back to exit, and how SdkManager maps raw connection
 * states. Each test builds the activity with Robolectric. tearDown hangs up and resets the device
 * to fld, because SdkManager is one shared instance across tests.
 */
package com.renberio.camtechfpv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.TextView;

import com.example.sdk.UAVSDK;
import com.lcfld.nehemehawk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import unnamed.DeviceBase;
import unnamed.LocaleUtils;
import unnamed.SdkManager;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private final SdkManager sdk = SdkManager.getInstance();

    @After
    public void tearDown() {
        Phone.hangUp();
        Phone.device("fld");
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startConnectsTheCamera() {
        Phone.device("fld");
        start();
        assertTrue(Phone.until(() -> sdk.isConnected() && sdk.getSdkType() == SdkManager.SdkType.Fld));
        // The camera must count as a WiFi device, which the drone test does not check.
        assertTrue(sdk.isWifiType());
    }

    @Test
    public void startConnectsTheDrone() {
        Phone.device("uav");
        start();
        assertTrue(Phone.until(() -> sdk.isConnected() && sdk.getSdkType() == SdkManager.SdkType.Uav));
        // The drone answers as a flow device, which selects the UAV panel and packets.
        assertTrue(sdk.isFlow());
    }

    @Test
    public void noDeviceOnTheWifiStaysDisconnected() {
        Phone.device("none");
        start();
        // 800 ms with no device must still leave the manager disconnected.
        Phone.run(800);
        assertFalse(sdk.isConnected());
    }

    @Test
    public void wifiNameIsRefreshedEverySecond() {
        MainActivity activity = start();
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is set in quotes, and the button must show the name without them. The test
        // waits because the name is refreshed periodically, not at once.
        shadowOf(info).setSSID("\"FLOW_720P_1234\"");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        TextView button = activity.findViewById(R.id.ActMainWiFiBtn);
        assertTrue(Phone.until(() -> "FLOW_720P_1234".equals(button.getText().toString())));
    }

    @Test
    public void wifiButtonOpensTheSystemWifiSettings() {
        MainActivity activity = start();
        activity.findViewById(R.id.ActMainWiFiBtn).performClick();
        // The WiFi button must open the system's WiFi settings screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void startOpensTheControlScreen() {
        MainActivity activity = start();
        activity.findViewById(R.id.act_main_start).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Start must open NewControlActivity. ControlScreenTest replays this same intent.
        assertEquals(NewControlActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void settingsOpensForResultAndALanguageChangeRecreates() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.mainSet).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SetActivity.class.getName(), settings.intent.getComponent().getClassName());
        // Request code 300 is the one the result handling below answers to.
        assertEquals(300, settings.requestCode);

        // Same language: the screen stays.
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        // Returning with the language unchanged must leave the same activity in place.
        assertSame(activity, controller.get());

        // The language is switched to whichever of zh and en it is not now, so there is a real
        // change whatever it started as.
        LocaleUtils.saveLanguage(activity, "zh".equals(LocaleUtils.getLanguage(activity)) ? "en" : "zh");
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        // Recreation happens after the result returns, so the looper needs time before the
        // controller holds a new instance.
        Phone.run(50);
        assertNotSame(activity, controller.get());
    }

    @Test
    public void startAsksForLocationAndStorage() {
        MainActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 3, asking for location first and storage second.
        assertEquals(3, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
    }

    @Test
    public void twoBacksWithinTwoSecondsExitAndHangUp() {
        Phone.device("uav");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Phone.until(sdk::isConnected));
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        // The first back only warns, with the exit toast.
        assertEquals(controller.get().getString(R.string.ShowMsg_DClickExit), ShadowToast.getTextOfLatestToast());
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // Destroying the home screen after the exit must also drop the link.
        assertFalse(sdk.isConnected());
        // The SDK is destroyed: the drone streams no more, so nothing can reconnect.
        UAVSDK.getInstance().nativeStart();
        Phone.run(300);
        assertFalse(sdk.isConnected());
    }

    @Test
    public void aSecondBackAfterTwoSecondsOnlyWarnsAgain() throws Exception {
        MainActivity activity = start();
        activity.onBackPressed();
        // Real time passes beyond two seconds before the second back, so it counts as a new first
        // press and does not exit.
        Thread.sleep(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void onlyStateFiveCountsAsConnected() {
        DeviceBase.ConnState[] seen = new DeviceBase.ConnState[1];
        sdk.stateCallback = new SdkManager.StateCallback() {
            public void onStateChanged(DeviceBase dev, DeviceBase.ConnState state) { seen[0] = state; }
            public void onSdkTypeChanged(SdkManager.SdkType type) { }
        };
        for (int state = 1; state <= 4; state++) {
            // The device argument is null here, and each of the raw states 1 to 4 must map to Ing.
            sdk.onCntStateCbk(null, state);
            assertEquals(DeviceBase.ConnState.Ing, seen[0]);
        }
        sdk.onCntStateCbk(null, 5);
        assertEquals(DeviceBase.ConnState.Ed, seen[0]);
        sdk.onCntStateCbk(null, 6);
        // 5 maps to Ed and 6 to Dis. The callback is then cleared so later tests do not report
        // into this array.
        assertEquals(DeviceBase.ConnState.Dis, seen[0]);
        sdk.stateCallback = null;
    }
}
