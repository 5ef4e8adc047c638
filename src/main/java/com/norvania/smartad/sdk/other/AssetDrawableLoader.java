package com.norvania.smartad.sdk.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public final class AssetDrawableLoader {

    /**
     * Returns null if the asset cannot be opened or read. Callers pass the result straight on as a
     * drawable.
     */
    public static Drawable loadAssetDrawable(Context context, String assetFile) {
        Drawable result = null;

        try {
            InputStream in = context.getAssets().open(assetFile);
            Bitmap b = BitmapFactory.decodeStream(in);
            in.close();
            result = new BitmapDrawable(b);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }
}
