package cn.melrenia.qjm.ui.photomatch.data;

import android.net.Uri;

import cn.melrenia.qjm.ApiException;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.callback.ResultCallback;
import cn.melrenia.qjm.model.common.UploadDescResult;
import cn.melrenia.qjm.model.entity.photomatch.CommentListResult;
import cn.melrenia.qjm.model.entity.photomatch.ImageListResult;
import cn.melrenia.qjm.model.entity.photomatch.MatchInfo;
import cn.melrenia.qjm.model.entity.photomatch.PhotoMatchDetailPage;
import cn.melrenia.qjm.model.entity.photomatch.PhotoMatchPublishResult;
import cn.melrenia.qjm.model.entity.photomatch.PhotoMatchRecommendPage;
import cn.melrenia.qjm.model.entity.photomatch.RankResult;
import cn.melrenia.qjm.model.match.photo.PhotoMatchItem;
import cn.melrenia.qjm.model.match.photo.upload.PhotoMatchUploadResult;
import cn.melrenia.qjm.util.CacheManager;
import cn.melrenia.qjm.util.HttpUtil;

import java.io.File;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 摄影大赛数据: the contest's lists from the server. The first page (index 0) of each list is kept
 * in the cache under the list's key; it is read from there unless the load is a refresh. Writes
 * go as the signed-in user and answer through a ResultCallback.
 */
public class PhotoMatchRepository {
    static final String API = "http://api.citynews.example/index.php";

    private final CacheManager cache;

    private final AppContext app;

    public PhotoMatchRepository(AppContext app) {
        this.app = app;
        this.cache = new CacheManager(app);
    }

    /** The contest with one page of its entries. */
    public MatchInfo fetchMatchInfo(String cacheKey, AppContext appContext, int id, int page, int pageSize,
                                    boolean refresh) throws ApiException {
        return fetch(cacheKey, "match", "&id=" + id, page, pageSize, refresh, MatchInfo.class);
    }

    /** The entries whose title or author holds the keywords; the best one is the top item. */
    public MatchInfo fetchSearchResult(int page, int pageSize, int id, String keywords) throws ApiException {
        return fetch(null, "search", "&id=" + id + "&keywords=" + Uri.encode(keywords == null ? "" : keywords),
                page, pageSize, true, MatchInfo.class);
    }

    public PhotoMatchPublishResult loadPublishList(String cacheKey, int id, int page, int pageSize, boolean refresh)
            throws ApiException {
        return fetch(cacheKey, "publish", "&id=" + id, page, pageSize, refresh, PhotoMatchPublishResult.class);
    }

    /** The photos of one result category. */
    public ImageListResult loadImageList(String cacheKey, int id, int eventTypeId, int page, int pageSize,
                                         boolean refresh) throws ApiException {
        return fetch(cacheKey, "publishimages", "&id=" + id + "&eventtypeid=" + eventTypeId, page, pageSize,
                refresh, ImageListResult.class);
    }

    /** The rank that apiPath names (by votes, or by the editors' picks), ordered as rankType says. */
    public RankResult loadRank(String cacheKey, String apiPath, int id, int rankType, int page, int pageSize,
                               boolean refresh) throws ApiException {
        return fetch(cacheKey, Uri.parse(API + apiPath).getQueryParameter("a"), "&id=" + id + "&ranktype=" + rankType,
                page, pageSize, refresh, RankResult.class);
    }

    public PhotoMatchRecommendPage fetchRecommendList(String cacheKey, int id, int page, int pageSize,
                                                      boolean refresh) throws ApiException {
        return fetch(cacheKey, "recommend", "&id=" + id, page, pageSize, refresh, PhotoMatchRecommendPage.class);
    }

    public PhotoMatchDetailPage fetchDetailList(String cacheKey, int id, int typeId, int page, int pageSize,
                                                boolean refresh) throws ApiException {
        return fetch(cacheKey, "recommenddetail", "&id=" + id + "&typeid=" + typeId, page, pageSize, refresh,
                PhotoMatchDetailPage.class);
    }

    /** The photos of one author in the contest. */
    public ImageListResult getImageList(String cacheKey, int id, int authorId, int page, int pageSize,
                                        boolean refresh) throws ApiException {
        return fetch(cacheKey, "images", "&id=" + id + "&authorid=" + authorId, page, pageSize, refresh,
                ImageListResult.class);
    }

    /** The comments on one photo. */
    public CommentListResult getCommentList(String cacheKey, int id, int page, int pageSize, boolean refresh)
            throws ApiException {
        return fetch(cacheKey, "comments", "&id=" + id, page, pageSize, refresh, CommentListResult.class);
    }

    public void postComment(int id, String content, ResultCallback<String> callback) {
        RequestParams params = write("postcomment");
        params.addBodyParameter("id", String.valueOf(id));
        params.addBodyParameter("content", content);
        HttpUtil.post(params, String.class, callback);
    }

    /** Deletes the comment; the server refuses one that is not the user's. */
    public void deleteComment(int commentId, ResultCallback<String> callback) {
        RequestParams params = write("deletecomment");
        params.addBodyParameter("id", String.valueOf(commentId));
        HttpUtil.post(params, String.class, callback);
    }

    /** Uploads the photos' files; the result tells each file's success. */
    public void uploadImages(List<PhotoMatchItem> photos, ResultCallback<PhotoMatchUploadResult> callback) {
        RequestParams params = write("upload");
        params.setMultipart(true);
        for (int i = 0; i < photos.size(); i++) {
            params.addBodyParameter("file" + i, new File(photos.get(i).getPath()), null, photos.get(i).getFileName());
        }
        HttpUtil.post(params, PhotoMatchUploadResult.class, callback);
    }

    /** Stores the uploaded photos' descriptions, made by PhotoMatchItem.toDescJson. */
    public void uploadDescription(String desc, ResultCallback<UploadDescResult> callback) {
        RequestParams params = write("uploaddesc");
        params.addBodyParameter("desc", desc);
        HttpUtil.post(params, UploadDescResult.class, callback);
    }

    private RequestParams write(String action) {
        RequestParams params = new RequestParams(API + "?c=Eventphotograph&a=" + action);
        params.addBodyParameter("userid", String.valueOf(app.getUserSession().getUserId()));
        return params;
    }

    private <T> T fetch(String cacheKey, String action, String query, int page, int pageSize, boolean refresh,
                        Class<T> type) throws ApiException {
        if (!refresh && page == 0 && !cache.isCacheEmpty(cacheKey)) {
            return HttpUtil.GSON.fromJson(cache.get(cacheKey), type);
        }
        String json = HttpUtil.get(API + "?c=Eventphotograph&a=" + action + query + "&page=" + page
                + "&size=" + pageSize);
        if (page == 0 && cacheKey != null) {
            cache.put(cacheKey, json);
        }
        return HttpUtil.GSON.fromJson(json, type);
    }
}
