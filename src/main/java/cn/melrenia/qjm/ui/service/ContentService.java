/*
 * Fetches single articles, videos and special topics as JSON, parses them with the shared Gson and
 * keeps each reply in CacheManager. The three getters only build a cache key and a URL and share
 * load.
 */
package cn.melrenia.qjm.ui.service;

import cn.melrenia.qjm.ApiException;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.AppException;
import cn.melrenia.qjm.bean.model.NewsModel;
import cn.melrenia.qjm.bean.model.SpecialTopic;
import cn.melrenia.qjm.bean.model.VideoModel;
import cn.melrenia.qjm.util.CacheManager;
import cn.melrenia.qjm.util.HttpUtil;

/**
 * 内容服务: articles, videos and special topics from the server, kept in the cache. Without
 * refresh a fresh cached copy is used; when the server fails, any cached copy is.
 */
public class ContentService {
    static final String API = "http://api.citynews.example/index.php";

    private final CacheManager cache = new CacheManager(AppContext.getInstance());

    public NewsModel getNews(int id, boolean refresh, int catalog, String updateDate) throws AppException {
        // updateDate is part of the key, so a changed update date misses the old entry and fetches
        // afresh.
        return load("news_" + catalog + "_" + id + "_" + updateDate, API + "?a=news&id=" + id, refresh, NewsModel.class);
    }

    public VideoModel getVideo(int id, boolean refresh, int catalog, String updateDate) throws AppException {
        return load("video_" + catalog + "_" + id + "_" + updateDate, API + "?a=video&id=" + id, refresh, VideoModel.class);
    }

    public SpecialTopic getSpecialTopic(String tag, int id, boolean refresh, int catalog) throws AppException {
        return load(tag, API + "?a=special&id=" + id, refresh, SpecialTopic.class);
    }

    private <T> T load(String key, String url, boolean refresh, Class<T> type) throws AppException {
        String cached = cache.get(key);
        // A cached copy within CacheManager's MAX_AGE is used without a request unless refresh is
        // true.
        if (!refresh && cached != null && !cache.isExpired(key)) {
            return HttpUtil.GSON.fromJson(cached, type);
        }
        try {
            String json = HttpUtil.get(url);
            cache.put(key, json);
            return HttpUtil.GSON.fromJson(json, type);
        } catch (ApiException e) {
            // When the request fails, any cached copy is returned, even an expired one or during a
            // refresh; only with nothing cached does the error surface as AppException.
            if (cached != null) {
                return HttpUtil.GSON.fromJson(cached, type);
            }
            throw new AppException(e.getMessage(), e);
        }
    }
}
