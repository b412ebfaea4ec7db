package cn.melrenia.qjm.util;

import android.net.Uri;

/**
 * 地址工具
 */
public class UrlUtil {
    /** The text encoded for use as one query value. */
    public static String encodeUrl(String text) {
        return Uri.encode(text);
    }
}
