package cn.melrenia.qjm.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 缓存: the server's answers kept by cache key, with the time each was stored.
 */
public class CacheManager {
    /** An entry older than this is expired. */
    public static final long MAX_AGE = 10 * 60 * 1000L;

    private final SharedPreferences prefs;

    public CacheManager(Context context) {
        prefs = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    public String get(String key) {
        return prefs.getString(key, null);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).putLong(key + "#time", System.currentTimeMillis()).apply();
    }

    /** Whether the entry is missing or older than MAX_AGE. */
    public boolean isExpired(String key) {
        return System.currentTimeMillis() - prefs.getLong(key + "#time", 0) > MAX_AGE;
    }

    public boolean isCacheEmpty(String key) {
        return key == null || get(key) == null;
    }
}
