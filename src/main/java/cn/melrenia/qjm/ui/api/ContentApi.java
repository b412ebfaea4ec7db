/*
 * Fetches content lists from remote endpoints and keeps them in the cache manager inherited from
 * BaseApi, so screens can read the same data offline. Most loaders follow one pattern. When the
 * app is online and the call either forces a refresh or finds the cache entry invalid, they
 * request synchronously, parse the JSON and save the result under the caller's cache key.
 * Otherwise they read that key back, falling back to a new empty object. Search results are never
 * cached, and the hot-keyword loader runs asynchronously and only fills the cache.
 */
package cn.melrenia.qjm.ui.api;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import c1.ApiException;
import c2.GameList;
import d2.HotKeywordList;
import i2.PostList;
import j2.PostSearchResult;
import j2.PostType.ItemFilter;
import k1.ApiCallback;
import k1.BaseApi;
import k1.HttpUtil;
import l2.SearchItem;
import l2.SearchResult;
import n2.SpecialDetail;
import n2.SpecialPostList;

import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.http.request.UriRequest;

import s1.UrlTemplate;

/**
 * Every method except loadHotKeywords gets its reply from HttpUtil.requestSync as a returned
 * String, so the call waits for the network before parsing.
 */
public class ContentApi extends BaseApi {

    /**
     * The localCacheValid flag works as a force switch: when true, the network is used even if the
     * cache entry is still valid. remoteDataNeeded gates both saving a fetched page and reading
     * the cache, so with it false the non-network branch returns an empty list. Unlike the other
     * loaders, any failure, ApiException included, is rethrown wrapped in an unchecked
     * RuntimeException.
     */
    public PostList loadPostsFromUrl(final String cacheKey, String url, final int time, final int page, final int size, final boolean localCacheValid, final boolean remoteDataNeeded) throws ApiException {
        PostList postList = null;
        if (appState.isOnline() && (localCacheValid || !cacheManager.isCacheValid(cacheKey))) {
            try {
                // Paging is added to the URL first and the time value after it. There is no
                // separate query map, so page, size and time all travel in the URL itself.
                String json = HttpUtil.requestSync(HttpUtil.createParams(withDataTime(withPaging(url, page, size), time), null, null));
                postList = PostList.parse(json);
                // A page is saved only when it holds at least one item, so an empty reply never
                // overwrites an earlier cached page.
                if (postList != null && remoteDataNeeded && postList.getItems().size() > 0) {
                    postList.setCacheKey(cacheKey);
                    postList.setPageSize(size);
                    cacheManager.save(postList, cacheKey);
                    // pageSize is set before saving, while the page number is set only after save
                    // has been called.
                    postList.setPage(page);
                    LogUtil.e("保存最后从远程获取数据的时间--------->" + time);
                }
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        } else {
            // This branch runs both offline and when online with a still-valid cache entry and no
            // force flag.
            if (remoteDataNeeded) {
                postList = (PostList) cacheManager.load(cacheKey);
            }
            if (postList == null) {
                postList = new PostList<>();
            }
        }
        return postList;
    }

    /**
     * forceRefresh only skips the cache validity check. Offline it has no effect, and the cached
     * list or an empty GameList is returned.
     */
    public GameList loadGameList(final String cacheKey, boolean forceRefresh) throws ApiException {
        GameList gameList;
        if (appState.isOnline() && (forceRefresh || !cacheManager.isCacheValid(cacheKey))) {

            try {
                // The timestamp query value is the current time in milliseconds, so every request
                // carries a different URL.
                String json = HttpUtil.requestSync(HttpUtil.createParams("https://www.app.example/app_config/game/list.json", new HashMap<String, Object>() {{
                    put("timestamp", new Date().getTime());
                }}, null));
                gameList = GameList.parse(json);
                // Saving needs more than one item: a list with exactly one game is returned to the
                // caller but not cached.
                if (gameList != null && gameList.getItems().size() > 1) {
                    gameList.setCacheKey(cacheKey);
                    cacheManager.save(gameList, cacheKey);
                }
            } catch (Exception e) {
                throw ApiException.wrap(e);
            }
        } else {
            gameList = (GameList) cacheManager.load(cacheKey);
            if (gameList == null) {
                gameList = new GameList();
            }
        }
        return gameList;
    }

    /**
     * Returns nothing. The parsed keywords reach callers only through the cache entry under
     * cacheKey, which is written later from the callback. Offline, nothing is requested and the
     * cache is left as it is.
     */
    public void loadHotKeywords(final String cacheKey, final int page, final int pageSize, boolean forceUpdate) throws ApiException {
        if (appState.isOnline()) {
            // Sent as the groupId query value on every request, alongside the page index and size.
            final String GROUP_CATE = "87";
            RequestParams params = HttpUtil.createParams("https://api.app.example/index.php?c=Search&a=hotKeyWords", new HashMap<String, Object>() {{
                put("pageIndex", page);
                put("pageSize", pageSize);
                put("groupId", GROUP_CATE);
            }}, null);
            HttpUtil.get(params, new ApiCallback<String>() {
                @Override
                public void onErr(String errMsg) {
                    LogUtil.e("获取数据出错：" + errMsg);
                }

                @Override
                public void onSucc(String content, UriRequest ur) {
                    // Any exception here, such as one from parsing, is logged and swallowed, so a
                    // failed refresh leaves the previous cache entry in place.
                    try {
                        HotKeywordList hotKeywordList = HotKeywordList.parse(content);
                        LogUtil.e("获取热词成功,热词个数：" + hotKeywordList.getCount());
                        // A reply with a count of zero is logged but not saved.
                        if (hotKeywordList.getCount() > 0) {
                            hotKeywordList.setCacheKey(cacheKey);
                            hotKeywordList.setPageSize(pageSize);
                            cacheManager.save(hotKeywordList, cacheKey);
                            hotKeywordList.setPage(page);
                        }
                    } catch (Exception e) {
                        LogUtil.e("获取数据出错：" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Uses the same online and cache rule and the same flags as loadPostsFromUrl. Here, though,
     * failures are wrapped as ApiException, and a page is saved only when it holds more than one
     * item.
     */
    public PostList loadPagedList(final String url, final String cacheKey, final int time, final int page, final int size, final boolean localCacheValid, final boolean remoteDataNeeded) throws ApiException {
        PostList postList = null;
        if (appState.isOnline() && (localCacheValid || !cacheManager.isCacheValid(cacheKey))) {
            try {
                String paged_url = withPaging(url, page, size);
                paged_url = withDataTime(paged_url, time);
                String json;
                // a full url already carries its paging, otherwise paging goes as query parameters
                if (isFullUrl(paged_url)) {
                    json = HttpUtil.requestSync(HttpUtil.createParams(paged_url, null, null));
                } else {
                    // Example: page 3 and size 10 send pageIndex=3, page=3 and pageSize=10, with
                    // both names carrying the same page number.
                    RequestParams pager_params = HttpUtil.createParams(paged_url, new HashMap<String, Object>() {{
                        put("pageIndex", page);
                        put("page", page);
                        put("pageSize", size);
                    }}, null);
                    json = HttpUtil.requestSync(pager_params);
                }
                postList = PostList.parse(json);
                if (postList != null && remoteDataNeeded && postList.getItems().size() > 1) {
                    postList.setCacheKey(cacheKey);
                    postList.setPageSize(size);
                    cacheManager.save(postList, cacheKey);
                    postList.setPage(page);
                }
            } catch (Exception e) {
                throw ApiException.wrap(e);
            }
        } else {
            // As in loadPostsFromUrl, with remoteDataNeeded false this returns a fresh empty list
            // without looking at the cache.
            if (remoteDataNeeded) {
                postList = (PostList) cacheManager.load(cacheKey);
            }
            if (postList == null) {
                postList = new PostList<>();
            }
        }
        return postList;
    }

    /**
     * Always goes to the network when online, and results are never cached. Offline it returns an
     * empty result with an empty item list rather than null.
     */
    public PostSearchResult searchPosts(final int page, final int size, final String kwd, final @Nullable ItemFilter filterType) throws ApiException {
        SearchResult res;
        if (appState.isOnline()) {
            try {
                String json = HttpUtil.requestSync(HttpUtil.createParams("https://h5.app.example/api/v20210312/post/search", new HashMap<String, Object>() {{
                    put("text", kwd);
                    put("page", page);
                    put("pageSize", size);
                }}, null));
                res = SearchResult.parse(json);
                // With a filter, items whose filter differs from filterType are removed from the
                // parsed list in place. For example, a page of 20 with 5 matches comes back with 5
                // items, so page sizes after filtering vary.
                if (filterType != null) {
                    Iterator<SearchItem> it = res.getItems().iterator();
                    while (it.hasNext()) {
                        SearchItem si = it.next();
                        if (si.getFilter() != filterType) {
                            // Removal goes through the iterator so the list can shrink while it is
                            // being walked.
                            it.remove();
                        }
                    }
                }
            } catch (Exception e) {
                throw ApiException.wrap(e);
            }
        } else {
            res = new SearchResult();
            res.setItems(new ArrayList<>());
        }
        return res;
    }

    /**
     * parentProduct supplies the special id for the URL and is also handed to the parser. It is
     * dereferenced only on the network path, inside the try, so a failure there surfaces as
     * ApiException.
     */
    public SpecialPostList loadGroupPosts(String cacheKey, final SpecialDetail parentProduct, final int limitPerGroup, boolean forceRefresh) throws ApiException {
        SpecialPostList g = null;
        if (appState.isOnline() && (forceRefresh || !cacheManager.isCacheValid(cacheKey))) {

            try {
                String json = HttpUtil.requestSync(HttpUtil.createParams(UrlTemplate.fill("https://h5.app.example/api/v20210312/special/getPostListGroupByCategoryIdsWithSpecialId/special_id/${special_id}/limit/${limit}", new HashMap<String, Object>() {{
                    put("special_id", parentProduct.getId());
                    put("limit", limitPerGroup);
                }}), null, null));
                g = SpecialPostList.parse(json, parentProduct);
                // As in loadGameList, the result is cached only when it holds more than one item.
                if (g != null && g.getItems().size() > 1) {
                    g.setCacheKey(cacheKey);
                    cacheManager.save(g, cacheKey);
                }
            } catch (Exception e) {
                throw ApiException.wrap(e);
            }
        } else {
            g = (SpecialPostList) cacheManager.load(cacheKey);
            if (g == null) {
                g = new SpecialPostList();
            }
        }
        return g;
    }

    /**
     * All four values go into the URL path rather than into query parameters. Unlike the paged
     * loaders, no page or pageSize is recorded on the returned list.
     */
    public PostList loadSpecialPosts(String cacheKey, final int specialId, final int categoryId, final int page, final int pageSize, boolean forceRefresh) throws ApiException {
        PostList g;
        if (appState.isOnline() && (forceRefresh || !cacheManager.isCacheValid(cacheKey))) {
            try {
                String json = HttpUtil.requestSync(HttpUtil.createParams(UrlTemplate.fill("https://h5.app.example/api/v20210312/special/getPostListByCategoryIdWithSpecialId/special_id/${special_id}/special_category_id/${special_category_id}/page/${page}/pageSize/${pageSize}", new HashMap<String, Object>() {{
                    put("special_id", specialId);
                    put("special_category_id", categoryId);
                    put("page", page);
                    put("pageSize", pageSize);
                }}), null, null));
                g = PostList.parse(json);
                // A list with zero or one post is returned but not saved.
                if (g != null && g.getItems().size() > 1) {
                    g.setCacheKey(cacheKey);
                    cacheManager.save(g, cacheKey);

                }
            } catch (Exception e) {
                throw ApiException.wrap(e);
            }
        } else {
            g = (PostList) cacheManager.load(cacheKey);
            if (g == null) {
                g = new PostList<>();
            }
        }
        return g;
    }

    /**
     * Whether to cache depends only on the number of posts in the detail: a detail with zero or
     * one post is returned but not saved.
     */
    public SpecialDetail loadSpecialDetail(String cacheKey, final int specialId, boolean forceRefresh) throws ApiException {
        SpecialDetail g;
        if (appState.isOnline() && (forceRefresh || !cacheManager.isCacheValid(cacheKey))) {

            try {
                String json = HttpUtil.requestSync(HttpUtil.createParams(UrlTemplate.fill("https://h5.app.example/api/v20210312/special/getSpecialDetailById/id/${special_id}", new HashMap<String, Object>() {{
                    put("special_id", specialId);
                }}), null, null));
                g = SpecialDetail.parse(json);
                if (g != null && g.getPosts().size() > 1) {
                    g.setCacheKey(cacheKey);
                    cacheManager.save(g, cacheKey);
                }
            } catch (Exception e) {
                throw ApiException.wrap(e);
            }
        } else {
            g = (SpecialDetail) cacheManager.load(cacheKey);
            if (g == null) {
                g = new SpecialDetail();
            }
        }
        return g;
    }
}
