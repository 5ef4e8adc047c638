package com.norvania.smartad.sdk.other;

/**
 * Fixed opaque ARGB colours. The red highlight is used for the sign text.
 */
public final class ColorPalette {

    public static int getBackgroundColor() {
        return 0xFF000000;
    }

    public static int getTextPrimaryColor() {
        return 0xFF000000;
    }

    public static int getTextSecondaryColor() {
        return 0xFF000000;
    }

    public static int getHighlightColor() {
        return 0xFFFF0000;
    }
}
