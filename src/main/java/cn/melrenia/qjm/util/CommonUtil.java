package cn.melrenia.qjm.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 通用工具: messages to the user.
 */
public class CommonUtil {
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** A toast for duration ms: long from 3 seconds on, else short. */
    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration >= 3000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
