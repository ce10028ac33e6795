/*
 * Tests SdkManager directly, without any screen, for the camera and the drone. connect selects the
 * device, initialises the manager with the application and installs a callback that adds every
 * frame to frames. It then connects and waits for isConnected. The tests check frame formats,
 * control frames forwarded to each device, firmware update progress and errors, and how the
 * drone's link drops and comes back. tearDown clears both callbacks and resets the device, so the
 * next test does not inherit them from the shared manager.
 */
package com.renberio.camtechfpv;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.briviLio.lxPro;
import com.example.sdk.UAVSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.FldDevice;
import unnamed.DeviceBase;
import unnamed.SdkManager;
import unnamed.UavSdkController;

/** The two device families as SdkManager, SignalDevice, UavSdkController and lxPro join them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private final SdkManager sdk = SdkManager.getInstance();
    /**
     * Filled by the frame callback installed in connect. Tests read sizes and entries from it, and
     * one test clears it.
     */
    private final List<lxPro.lgFrameInFo> frames = new ArrayList<>();

    @After
    public void tearDown() {
        sdk.frameCallback = null;
        sdk.fwUpdateCallback = null;
        Phone.hangUp();
        Phone.device("fld");
    }

    private void connect(String device) {
        Phone.device(device);
        sdk.init(RuntimeEnvironment.getApplication());
        sdk.frameCallback = new SdkManager.FrameCallback() {
            public void onFrame(DeviceBase dev, lxPro.lgFrameInFo frame) { frames.add(frame); }
            // Only whole frames are collected, so per-frame track data is ignored here.
            public void onFrameMeta(int counter, UavSdkController.TrackBox track) { }
        };
        sdk.connect();
        assertTrue(Phone.until(sdk::isConnected));
    }

    @Test
    public void cameraStreamsYuvFramesOnceStarted() {
        connect("fld");
        assertEquals(SdkManager.SdkType.Fld, sdk.getSdkType());
        Phone.run(300);
        // Connected but not yet playing, so 300 ms must go by without a single frame.
        assertTrue(frames.isEmpty());
        sdk.startPlay();
        assertTrue(Phone.until(() -> frames.size() >= 2));
        lxPro.lgFrameInFo frame = frames.get(1);
        assertEquals(2, frame.FrameType);
        // A YUV 4:2:0 size: one byte per pixel for luma, plus two chroma planes at a quarter size
        // each. A 640x480 frame, for example, needs 460800 bytes.
        assertEquals(frame.W * frame.H * 3 / 2, frame.FrameBuf.length);
        sdk.stopPlay();
    }

    @Test
    public void droneStreamsJpegFramesOnceItAnsweredTheVersion() {
        connect("uav");
        assertEquals(SdkManager.SdkType.Uav, sdk.getSdkType());
        assertTrue(Phone.until(() -> !frames.isEmpty()));
        // Drone frames are compressed pictures that BitmapFactory can decode, at UAVSDK.WIDTH
        // pixels wide.
        Bitmap picture = BitmapFactory.decodeByteArray(frames.get(0).FrameBuf, 0, frames.get(0).FrameBuf.length);
        assertEquals(UAVSDK.WIDTH, picture.getWidth());
        // The version "FLOW_720P_V1.1.0_JPG,I=22000" as the app reads it.
        assertTrue(sdk.isFlow());
        assertTrue(sdk.isRollCamera());
        assertTrue(sdk.hasFunctionBits());
        // With these version flags, a 640x360 picture is interpolated to 1280x720.
        assertEquals(new android.graphics.Point(1280, 720), sdk.getInterpolatedSize(640, 360, true, true));
    }

    @Test
    public void controlFramesReachTheCamera() {
        connect("fld");
        // Camera frames are eight bytes and drone frames nine. Each one must arrive at the device
        // exactly as it was given.
        byte[] frame = {0x66, 1, 2, 3, 4, 0, 4, (byte) 0x99};
        sdk.forwardData(frame);
        assertArrayEquals(frame, FldDevice.lastForward());
    }

    @Test
    public void controlFramesReachTheDrone() {
        connect("uav");
        byte[] frame = {0x66, 0, 1, 2, 3, 4, 0, 4, (byte) 0x99};
        sdk.forwardData(frame);
        assertArrayEquals(frame, UAVSDK.getInstance().lastCtlMsg);
    }

    @Test
    public void firmwareUpdateReportsProgressThenDone() throws Exception {
        connect("fld");
        File image = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "fw.bfu");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Only the size matters here: 5000 bytes give the update something to send.
            out.write(new byte[5000]);
        }
        List<Integer> status = new ArrayList<>();
        List<Float> progress = new ArrayList<>();
        sdk.fwUpdateCallback = (dev, s, p) -> { status.add(s); progress.add(p); };
        // A return of 0 means the update started. The callback must then report status 1 first,
        // reach status 2, and end with progress 1.0.
        assertEquals(0, sdk.startFirmwareUpdate(image.getAbsolutePath()));
        assertTrue(Phone.until(() -> status.contains(2)));
        assertEquals(Integer.valueOf(1), status.get(0));
        assertEquals(1.0f, progress.get(progress.size() - 1), 0.001f);
    }

    @Test
    public void firmwareUpdateOfAMissingFileReportsAnError() {
        connect("fld");
        List<Integer> status = new ArrayList<>();
        sdk.fwUpdateCallback = (dev, s, p) -> status.add(s);
        sdk.startFirmwareUpdate("/no/such/JL_ACSFC_pk.bfu");
        assertTrue(Phone.until(() -> !status.isEmpty()));
        // A missing file gives a negative status, and getEid turns that code into text ending in
        // "firmware file not found".
        assertTrue(status.get(0) < 0);
        assertTrue(sdk.getEid(status.get(0)).endsWith("firmware file not found"));
    }

    @Test
    public void droneWithoutFramesForTwoSecondsDropsAndMustAnswerTheVersionAgain() {
        connect("uav");
        UAVSDK.getInstance().nativeStop();
        // After 1600 ms without frames the link must be down. The extra 600 ms lets the heartbeat
        // run before the drone restarts.
        Phone.run(1600);
        assertFalse(sdk.isConnected());
        Phone.run(600);
        // Frames alone do not bring the link back: it waits for the version reply the heartbeat asks for.
        frames.clear();
        UAVSDK.getInstance().nativeStart();
        assertTrue(Phone.until(() -> sdk.isConnected() && !frames.isEmpty()));
    }
}
