package cn.melrenia.qjm.util;

import android.content.res.Resources;

/**
 * 屏幕工具
 */
public class ScreenUtil {
    /** The screen's width in pixels. */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
