/*
 * Provides small view helpers: placing a view in a FrameLayout by size and top-left margins,
 * testing whether the screen layout is large or bigger, and formatting milliseconds as minutes and
 * seconds.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class UiUtils {
    /**
     * The double arguments are truncated toward zero by the int casts.
     */
    public static void setViewBounds(double l, double t,double w,double h, View view) {

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) w, (int) h);
        lp.setMargins((int) l, (int) t, 0, 0);
        view.setLayoutParams(lp);
    }
    public static boolean isLargeScreen(Context context) {

        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Minutes do not wrap into hours, so 3725000 ms gives m=62, s=5, which is "62:05". The h and
     * ms values appear only in the log line.
     */
    public static String formatDuration(long msTime) {
        long ms = msTime % 1000;
        long s = msTime / 1000 % 60;
        long m = msTime / 1000 / 60;
        long h = m / 60;

        String ret = (m < 10 ? "0" : "") + m + ":" + (s < 10 ? "0" : "") + s;

        Log.i("sssss", "h:M:s:ms = " + h + ":" + m + ":" + s + ":" + ms + "   msTime:" + msTime);
        return ret;
    }
}
