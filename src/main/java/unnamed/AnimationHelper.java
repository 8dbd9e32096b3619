/*
 * Builds the two vertical slide animations for the play bar. Both move the view by fractions of
 * its own height and last 300 ms.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides the bottom play bar out of sight and back.
 */
public class AnimationHelper {

    public static Animation getHideAnimation() {
        return slide(0f, 1f);
    }

    public static Animation getShowAnimation() {
        return slide(1f, 0f);
    }

    /**
     * fromY and toY are multiples of the view's own height: 0 is its resting place and 1 is one
     * full height below it. Hide therefore runs 0 to 1, and show runs 1 to 0.
     */
    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(300);
        return animation;
    }
}
