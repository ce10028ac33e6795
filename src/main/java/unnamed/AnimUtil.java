package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

public class AnimUtil {
    /**
     * Slides the view by the given offsets from its current place. When the slide ends the view's
     * margins are moved by toX and toY, so it stays where the slide left it.
     */
    public static void translate(float fromX, final float toX, float fromY, final float toY, long duration,
                                 final View view, Interpolator interpolator, final Animation.AnimationListener listener) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(duration);
        if (interpolator != null) animation.setInterpolator(interpolator);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
                if (listener != null) listener.onAnimationStart(a);
            }

            @Override
            public void onAnimationEnd(Animation a) {
                view.clearAnimation();
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                lp.leftMargin += (int) toX;
                lp.topMargin += (int) toY;
                view.setLayoutParams(lp);
                if (listener != null) listener.onAnimationEnd(a);
            }

            @Override
            public void onAnimationRepeat(Animation a) {
                if (listener != null) listener.onAnimationRepeat(a);
            }
        });
        view.startAnimation(animation);
    }
}
