/*
 * Converts dp and sp sizes to pixels using the display metrics of the application's resources,
 * which are read once when the shared instance is first created.
 */
package com.vellatro.tuner.util;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.vellatro.tuner.TunerApp;

public class PixelUtil {

    private static PixelUtil instance = null;
    private static DisplayMetrics displayMetrics;

    private PixelUtil() {
        displayMetrics = TunerApp.getInstance().getResources().getDisplayMetrics();
    }

    public static PixelUtil getInstance() {
        if (instance == null) {
            instance = new PixelUtil();
        }

        return instance;
    }

    public float dpToPx(float dp) {
        // densityDpi divided by 160 gives the scale factor: 480 dpi gives 3, so 10 dp becomes 30
        // px. Dividing by 160f keeps the fraction for densities that are not multiples of 160.
        return dp * (displayMetrics.densityDpi / 160f);
    }

    public float spToPx(float sp) {
        // applyDimension scales by scaledDensity, which also applies the user's font size setting.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics);
    }
}
