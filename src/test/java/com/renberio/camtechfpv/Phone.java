package com.renberio.camtechfpv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.SdkManager;

/**
 * Test helper: real time passes for the stand-in devices while the main looper keeps up.
 */
public class Phone {
    /** Chooses the stand-in device on the Wi-Fi: fld, uav or none. */
    public static void device(String which) {
        System.setProperty("stubs.device", which);
    }

    public static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    public static boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            step();
        }
        return true;
    }

    /** Drops the link to whatever device the last test used. */
    public static void hangUp() {
        SdkManager.getInstance().disconnect();
        run(100);
    }

    /** A private field of the app's own objects (or of a class, for a static one), such as a panel's button. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void step() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }
}
