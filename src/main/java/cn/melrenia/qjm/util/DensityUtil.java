/*
 * Converts dp to pixels by the screen density, rounded: 10dp at density 1.5 is 15.
 */
package cn.melrenia.qjm.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtil {
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
