package cn.melrenia.qjm.util;

import java.util.Collection;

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
}
