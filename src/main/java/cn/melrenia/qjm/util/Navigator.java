package cn.melrenia.qjm.util;

import android.content.Context;

/**
 * 界面跳转
 */
public class Navigator {
    public static void showToast(Context context, String message, int duration) {
        CommonUtil.showToast(context, message, duration);
    }
}
