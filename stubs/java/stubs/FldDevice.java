package stubs;

/**
 * The Fld camera stand-in seen from the camera's side (stubs/jni/lxPro.c): what it received from
 * the app, and its own shutter and record buttons. Only tests and tries use it.
 */
public class FldDevice {
    public static native byte[] lastForward();
    public static native int forwardCount();
    public static native int captureCount();
    public static native boolean sdRecording();
    public static native String apSsid();
    /** Presses the camera's record button (value 1 on, 0 off) or its shutter. */
    public static native void pressButton(boolean record, int value);
}
