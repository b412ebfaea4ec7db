package cn.melrenia.qjm.util;

import android.content.Context;

import np.com.bsubash.awesomedialoglibrary.a_2;

/**
 * 对话框工具
 */
public class DialogUtils {
    /** A message that closes itself after duration ms. */
    public static a_2 createAutoCloseDialog(Context context, String title, String message, int duration) {
        final a_2 dialog = new a_2(context).r(title).p(message);
        dialog.setOnShowListener(d -> dialog.getWindow().getDecorView().postDelayed(dialog::dismiss, duration));
        return dialog;
    }

    /** A question with a confirm and a cancel button. */
    public static a_2 createConfirmDialog(Context context, String title, String message, a_2.c_2 confirm, a_2.c_2 cancel) {
        return new a_2(context).r(title).p(message).n(confirm).k(cancel);
    }

    /** A message with one button; without an action the button closes it. */
    public static a_2 createMessageDialog(Context context, String title, String message, a_2.c_2 action) {
        return new a_2(context).r(title).p(message).n(action);
    }

    /** A spinner with the message, until the dialog becomes a result (error or success). */
    public static a_2 createProgressDialog(Context context, String message) {
        return new a_2(context).p(message).e(0);
    }
}
