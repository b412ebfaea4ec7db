package cn.melrenia.qjm.util;

import cn.melrenia.qjm.AppContext;

/**
 * 时间工具: when a cached tag must be loaded anew.
 */
public class TimeUtil {
    public static boolean isExpired(String tag) {
        return new CacheManager(AppContext.getInstance()).isExpired(tag);
    }
}
