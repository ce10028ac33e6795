package com.example.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the UAV family's SDK (the Wi-Fi drone's camera and flight link), which cannot be
 * had here. It plays the drone: when the system property stubs.device is "uav" it streams JPEG
 * frames that it paints itself, answers the version request, keeps what the app sends and tracks
 * the palm or the person the app asks for. With any other device chosen it stays silent, like an
 * absent drone. It opens no socket.
 */
public class UAVSDK {
    public interface DataListener {
        void handleJpeg(byte[] data, long timestamp, byte mode, int position);
        void handleCtlMsg(byte[] data, long timestamp);
        void handleTrack(int nMask, float[] lpTrack);
        void handleUpdateMsg(int msg, int arg);
    }

    /** The version this drone reports: a flow device (UAV panel), 720p, firmware 1.1.0. */
    public static final String VERSION = "FLOW_720P_V1.1.0_JPG,I=22000";
    public static final int WIDTH = 640, HEIGHT = 360;

    private static final UAVSDK INSTANCE = new UAVSDK();

    private DataListener listener = null;
    private volatile Thread streamThread = null;
    private volatile boolean created = false;
    private volatile int trackMask = 0;          // 200 palm, 300 person, 0 none
    private volatile float trackX = 0.5f, trackY = 0.5f;

    /** What the drone received: the last control frame and their count, the SSID, the Q values, the lens. */
    public volatile byte[] lastCtlMsg = null;
    public volatile int ctlMsgCount = 0;
    public volatile String ssid = null;
    public volatile int[] qPara = null;
    public volatile int cameraIndex = 0;

    public static UAVSDK getInstance() {
        return INSTANCE;
    }

    private static boolean present() {
        return "uav".equals(System.getProperty("stubs.device", "fld"));
    }

    public void nativeCreate() {
        created = true;
    }

    public void nativeInit() {
    }

    public void nativeDestroy() {
        nativeStop();
        created = false;
    }

    public void setDataListener(DataListener listener) {
        this.listener = listener;
    }

    public synchronized void nativeStart() {
        if (!created || !present() || streamThread != null) return;
        streamThread = new Thread(new Runnable() {
            @Override
            public void run() {
                stream();
            }
        }, "uav-stream");
        streamThread.start();
    }

    public synchronized void nativeStop() {
        if (streamThread != null) {
            streamThread.interrupt();
            streamThread = null;
        }
        trackMask = 0;
    }

    public void nativeGetVersion() {
        if (streamThread == null) return;
        byte[] ver = VERSION.getBytes(StandardCharsets.US_ASCII);
        byte[] msg = new byte[ver.length + 2];
        msg[0] = 0x01;
        msg[1] = 'e';
        System.arraycopy(ver, 0, msg, 2, ver.length);
        send(msg);
    }

    public void nativeSetCameraIndex(int index) {
        if (index != cameraIndex && trackMask != 0) {
            // The other lens no longer sees what was tracked.
            track(trackMask == 200 ? 201 : 302, null);
            trackMask = 0;
        }
        cameraIndex = index;
    }

    public void nativeSendCtlMsg(byte[] data, int len) {
        if (streamThread == null || data == null) return;
        lastCtlMsg = Arrays.copyOf(data, Math.min(len, data.length));
        ctlMsgCount++;
    }

    public void nativeSendCustomMsg(byte[] data, int len) {
        if (streamThread == null || data == null || len < 2 || data[0] != 0x01) return;
        String text = new String(data, 2, len - 2, StandardCharsets.UTF_8);
        String key = "bf_ssid=";
        int at = text.indexOf(key);
        int end = text.indexOf('>', at);
        if (data[1] != 'g' || at < 0 || end < 0) return;
        ssid = text.substring(at + key.length(), end);
        byte[] reply = ("ssid=" + ssid).getBytes(StandardCharsets.UTF_8);
        byte[] msg = new byte[reply.length + 2];
        msg[0] = 0x01;
        msg[1] = 'g';
        System.arraycopy(reply, 0, msg, 2, reply.length);
        send(msg);
    }

    public void nativeSetQPara(int q1, int q2, int th1, int th2) {
        qPara = new int[]{q1, q2, th1, th2};
    }

    public void nativeStartPalmTrack() {
        if (streamThread == null) return;
        trackX = 0.5f;
        trackY = 0.5f;
        trackMask = 200;
    }

    public void nativeStopPalmTrack() {
        if (trackMask == 200) {
            trackMask = 0;
            track(201, null);
        }
    }

    public void nativeStartPersonTrack(float x, float y) {
        if (streamThread == null) return;
        if (x < 0 || x > 1 || y < 0 || y > 1) {
            track(303, null);
            return;
        }
        trackX = x;
        trackY = y;
        track(300, null);
        trackMask = 300;
    }

    public void nativeStopPersonTrack() {
        if (trackMask == 300) trackMask = 0;
    }

    private void send(byte[] msg) {
        DataListener l = listener;
        if (l != null) l.handleCtlMsg(msg, System.currentTimeMillis());
    }

    private void track(int mask, float[] box) {
        DataListener l = listener;
        if (l != null) l.handleTrack(mask, box);
    }

    /** About 20 frames a second until nativeStop, each painted and encoded afresh. */
    private void stream() {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int frame = 0;
        while (streamThread == Thread.currentThread()) {
            canvas.drawColor(cameraIndex == 0 ? Color.rgb(40, 90, 160) : Color.rgb(30, 110, 60));
            paint.setColor(Color.YELLOW);
            float x = (frame * 8) % WIDTH;
            canvas.drawRect(x, HEIGHT / 3f, x + 60, HEIGHT / 3f + 60, paint);
            int mask = trackMask;
            if (mask != 0) {
                // The tracked target drifts slowly; the box around it is given as x1, y1, x2, y2.
                float cx = Math.max(0.1f, Math.min(0.9f, trackX + 0.05f * (float) Math.sin(frame / 20.0)));
                float cy = trackY;
                paint.setColor(Color.WHITE);
                canvas.drawCircle(cx * WIDTH, cy * HEIGHT, 30, paint);
                track(mask == 200 ? 200 : 301, new float[]{cx - 0.1f, cy - 0.15f, cx + 0.1f, cy + 0.15f});
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            DataListener l = listener;
            if (l != null) l.handleJpeg(out.toByteArray(), System.currentTimeMillis(), (byte) 0, frame);
            frame++;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // nativeStop: the loop condition ends it
            }
        }
    }
}
