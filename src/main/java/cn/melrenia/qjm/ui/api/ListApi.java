package cn.melrenia.qjm.ui.api;

import android.net.Uri;
import android.os.Bundle;

import cn.melrenia.qjm.ApiException;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.model.response.base.ApiResponse;
import cn.melrenia.qjm.util.CacheManager;
import cn.melrenia.qjm.util.HttpUtil;

/**
 * 列表接口: one page of the post search, asked with the list's arguments (such as "keywords") and
 * kept in the cache under the page's key; a fresh cached page is used unless the load is a refresh.
 */
public class ListApi {
    static final String API = "http://api.citynews.example/index.php?a=searchposts";

    private final CacheManager cache = new CacheManager(AppContext.getInstance());

    public <R extends ApiResponse<?>> R getPage(String cacheKey, Bundle arguments, int pageIndex, int pageSize,
                                                boolean refresh, Class<R> type) throws ApiException {
        String cached = cache.get(cacheKey);
        if (!refresh && cached != null && !cache.isExpired(cacheKey)) {
            return HttpUtil.GSON.fromJson(cached, type);
        }
        Uri.Builder url = Uri.parse(API).buildUpon()
                .appendQueryParameter("page", String.valueOf(pageIndex))
                .appendQueryParameter("size", String.valueOf(pageSize));
        if (arguments != null) {
            for (String key : arguments.keySet()) {
                url.appendQueryParameter(key, String.valueOf(arguments.get(key)));
            }
        }
        String json = HttpUtil.get(url.build().toString());
        cache.put(cacheKey, json);
        return HttpUtil.GSON.fromJson(json, type);
    }
}
