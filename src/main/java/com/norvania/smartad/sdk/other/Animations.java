package com.norvania.smartad.sdk.other;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;

/**
 * Static factories that build a new animation object on every call.
 */
public abstract class Animations {

    public static Animation createFadeInAnimation(Context context) {
        Animation result = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        // Overrides the platform default duration with 800 ms.
        result.setDuration(800);
        return result;
    }

    public static AnimationSet createEntranceAnimation() {
        // true makes both children share the set's interpolator.
        AnimationSet result = new AnimationSet(true);

        // Grows from 60% to full size around the view's centre (pivot 0.5, 0.5 of itself).
        Animation scale = new ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(600);

        Animation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(600);

        result.addAnimation(scale);
        result.addAnimation(alpha);

        return result;
    }

    public static Animation createPulseAnimation() {
        ScaleAnimation result = new ScaleAnimation(0.95f, 1.1f, 0.95f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        result.setDuration(600);
        // A repeat count of 2 plays three times, 1800 ms in all.
        result.setRepeatCount(2);
        return result;
    }

    public static Animation createFadeOutAnimation(Context context) {
        Animation result = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        result.setDuration(800);
        return result;
    }
}
