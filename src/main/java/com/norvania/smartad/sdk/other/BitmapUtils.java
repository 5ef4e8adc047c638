/*
 * Decodes images from byte arrays, optionally shrinking them. In bounds mode decodeBitmap reads
 * only the image size, passes it to calculateSampleSize, which takes a base factor from
 * computeSampleBase and rounds it. It then decodes again with that sample size and a density ratio
 * that rescales the result toward the pixel limit. Without bounds mode the bytes are decoded once
 * at full size.
 */
package com.norvania.smartad.sdk.other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Rounds the computed sample size up to a power of two, or to a multiple of 8 above 8.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeSampleBase(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        // Small factors round up to the next power of two, e.g. 5 becomes 8; larger ones round up
        // to a multiple of 8, e.g. 13 becomes 16.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * 从byte数组中生成Bitmap
     */
    public static Bitmap decodeBitmap(byte[] value, boolean justBounds, int minSideLength, int maxNumOfPixels) {
        Bitmap bitmap = null;
        int length = value.length;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (justBounds) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(value, 0, length, options);
            options.inSampleSize = calculateSampleSize(options, minSideLength, maxNumOfPixels);
            try {
                // Sets inNativeAlloc by reflection only where the field exists; any exception is
                // ignored, so options without it decode unchanged.
                BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(options, true);
            } catch (Exception e) {
            }

            // Side of a square holding the sampled pixel count; e.g. 4000x3000 at sample 4 gives
            // sqrt(750000) ≈ 866 against a target of sqrt(1000000) = 1000, so density 866 to 1000
            // scales the bitmap up toward the limit.
            double sampledSide = Math.sqrt(options.outWidth * options.outHeight / Math.pow(options.inSampleSize, 2.0));
            double targetSide = Math.sqrt(maxNumOfPixels);
            if (options.inSampleSize > 1 || sampledSide > targetSide) {
                options.inDensity = (int) sampledSide;
                options.inTargetDensity = (int) targetSide;
                options.inScaled = true;
            }

            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inJustDecodeBounds = false;

            ByteArrayInputStream inputStream = null;
            try {
                inputStream = new ByteArrayInputStream(value);
                bitmap = BitmapFactory.decodeStream(inputStream, null,
                        options);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            options.inPurgeable = true;
            options.inInputShareable = true;
            bitmap = BitmapFactory.decodeByteArray(value, 0, length,
                    options);
        }
        return bitmap;
    }

    private static int computeSampleBase(BitmapFactory.Options options,
                                         int minSideLength, int maxNumOfPixels) {
        int w = options.outWidth;
        int h = options.outHeight;

        // -1 disables either limit. The lower bound is the factor that brings the pixel count
        // under maxNumOfPixels, e.g. 4000x3000 with 1000000 gives floor(sqrt(12)) = 3; the upper
        // bound keeps both sides at least minSideLength.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.floor(Math
                .sqrt((double) w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
                Math.floor((double) w / minSideLength),
                Math.floor((double) h / minSideLength));

        // When the limits conflict the pixel limit wins; otherwise the side limit is used whenever
        // it is set.
        if (upperBound < lowerBound) {
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }
}
