package cn.melrenia.qjm.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtils {
    /** Whether the text is null, empty or only blanks. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /** "2024-05-01 08:30:00" as "2024-05-01 08:30"; other text as it is, null as "". */
    public static String formatDate(String date) {
        if (date == null) {
            return "";
        }
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(in.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
