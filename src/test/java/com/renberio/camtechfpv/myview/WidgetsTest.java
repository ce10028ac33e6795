/*
 * Robolectric tests for three of the app's widgets. Each test builds a widget on the application
 * context, drives it directly with synthetic touch events, a text setter or a draw call into an
 * offscreen bitmap. It then checks one observable result: a value, a text colour or a pixel.
 */
package com.renberio.camtechfpv.myview;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ixviVan.lxDrawView;
import com.ixviVan.lxRect;
import com.lcfld.nehemehawk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The app's own widgets, on input the screens give them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * One application context from Robolectric, shared by every widget built here.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aTouchPadRangeThatStartsAboveZeroKeepsItsOffset() {
        lgTouchView pad = new lgTouchView(context, null);
        // The pad gets a 200-pixel width, so the 100-pixel drag below covers half of it. Half of
        // the range 1 to 3 is 1, and starting from 1 that should give 2.
        pad.setLayoutParams(new FrameLayout.LayoutParams(200, 50));
        pad.minValue = 1;
        pad.maxValue = 3;
        pad.value = 1;
        long t = SystemClock.uptimeMillis();
        pad.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
        pad.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 10, 0));
        assertEquals(2, pad.value, 0.001);
    }

    @Test
    public void aButtonWithTextButNoColoursKeepsItsTextVisible() {
        lxBtn button = new lxBtn(context);
        button.setText("OK");
        button.setSelWithBgs(true, R.drawable.drone, R.drawable.startimg);
        // Shifting right by 24 leaves the alpha byte, and zero alpha would be fully transparent
        // text.
        assertNotEquals(0, button.getCurrentTextColor() >>> 24);
    }

    @Test
    public void boxesDrawnAfterACleanAreShown() {
        lxDrawView view = new lxDrawView(context);
        // A 100 by 100 layout maps the box's fractions to pixels 25 to 75 on each axis.
        view.layout(0, 0, 100, 100);
        view.clean();
        lxRect box = new lxRect();
        box.x = box.y = 0.25f;
        box.w = box.h = 0.5f;
        view.drawRect(Collections.singletonList(box));
        Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // Pixel (25, 50) is on the box's left edge at mid height.
        assertEquals(Color.RED, screen.getPixel(25, 50));
    }
}
