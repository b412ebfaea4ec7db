package cn.melrenia.qjm.util;

import android.content.Context;

import np.com.bsubash.awesomedialoglibrary.AwesomeDialog;

/**
 * 对话框工具
 */
public class DialogUtils {
    /** A message that closes itself after duration ms. */
    public static AwesomeDialog createAutoCloseDialog(Context context, String title, String message, int duration) {
        final AwesomeDialog dialog = new AwesomeDialog(context).setTitleText(title).setMessage(message);
        dialog.setOnShowListener(d -> dialog.getWindow().getDecorView().postDelayed(dialog::dismiss, duration));
        return dialog;
    }

    /** A question with a confirm and a cancel button. */
    public static AwesomeDialog createConfirmDialog(Context context, String title, String message, AwesomeDialog.ButtonAction confirm, AwesomeDialog.ButtonAction cancel) {
        return new AwesomeDialog(context).setTitleText(title).setMessage(message).setPositiveButton(confirm).setNegativeButton(cancel);
    }

    /** A message with one button; without an action the button closes it. */
    public static AwesomeDialog createMessageDialog(Context context, String title, String message, AwesomeDialog.ButtonAction action) {
        return new AwesomeDialog(context).setTitleText(title).setMessage(message).setPositiveButton(action);
    }

    /** A spinner with the message, until the dialog becomes a result (error or success). */
    public static AwesomeDialog createProgressDialog(Context context, String message) {
        return new AwesomeDialog(context).setMessage(message).setType(AwesomeDialog.TYPE_PROGRESS);
    }
}
