package com.norvania.smartad.sdk.other;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class ButtonDrawables {

    public static StateListDrawable createButtonDrawable(Context context, String pressed,
                                                         String normal) {
        Drawable pressedDrawable = AssetDrawableLoader.loadAssetDrawable(context, pressed);
        Drawable normalDrawable = AssetDrawableLoader.loadAssetDrawable(context, normal);
        return ButtonDrawables.createStateDrawable(pressedDrawable, normalDrawable);
    }

    public static StateListDrawable createStateDrawable(Drawable pressed, Drawable normal) {
        StateListDrawable result = new StateListDrawable();
        // The pressed image is used only while the view is both pressed and enabled.
        result.addState(new int[] {
                android.R.attr.state_pressed, android.R.attr.state_enabled
        }, pressed);

        // The empty state set matches any state. StateListDrawable uses the first matching entry,
        // so this must stay last.
        result.addState(new int[] {}, normal);
        return result;
    }
}
