/*
 * Wraps user-account endpoints: login by verification code, logout, account cancellation, profile
 * read and update, per-user counters and user search. Every method except searchUsers starts an
 * asynchronous request through HttpUtil and returns its Cancelable at once. The reply arrives on
 * an inner ApiCallback<String>, which parses it into a typed result and forwards that, or the
 * error text, to the caller's callback. searchUsers alone waits for the reply, checks appState for
 * connectivity and returns a parsed result directly. No method here uses the cache manager.
 */
package cn.melrenia.qjm.ui.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import c1.ApiException;
import k1.ApiCallback;
import k1.BaseApi;
import k1.HttpUtil;
import m2.UserSearchResult;
import s1.UrlTemplate;
import t1.CountResult;
import t1.LoginResult;
import t1.UserInfo;
import z1.CancelResult;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.http.request.UriRequest;

/**
 * The six counter loaders differ only in endpoint. Fans and follows use User paths, while likes,
 * posts, shares and views use Post paths. Each puts the uid into the sid path segment and parses
 * with CountResult.parse(uid, content).
 */
public class UserApi extends BaseApi {

    public Callback.Cancelable cancelAccount(final String username, final String verificationCode, final ApiCallback<CancelResult> callback)
    {

        // The request is built outside any try, so unlike the other asynchronous methods this one
        // declares no ApiException, and an exception while building propagates unchanged. The
        // account and code go in the third map of createParams, not in the query map that the GET
        // calls here use.
        RequestParams requestParams = HttpUtil.createParams("https://h5.app.example/api/User/cancelAccount", null, new HashMap<String, Object>()
        {
            {
                put("account", username);
                put("verification_code", verificationCode);
            }
        });
        return HttpUtil.post(requestParams, new ApiCallback<String>()
        {
            @Override
            public void onErr(String errMsg)
            {
                LogUtil.e("销毁出错了:" + errMsg);
                callback.onErr(errMsg);
            }

            @Override
            public void onSucc(String content, UriRequest ur)
            {
                // The raw reply is logged before parsing.
                LogUtil.e("销毁了当前用户的所有数据:" + content);
                // Only an ApiException from CancelResult.parse becomes onErr; any other exception
                // thrown during parsing escapes onSucc.
                try {
                    CancelResult cancelResult = CancelResult.parse(content);
                    callback.onSucc(cancelResult, ur);
                } catch (ApiException e)
                {
                    e.printStackTrace();
                    callback.onErr(e.getMessage());
                }
            }
        });
    }


    /**
     * The surrounding try only covers building and starting the request. A reply that fails to
     * parse later reaches the callback's onErr, not ApiException.
     */
    public Callback.Cancelable loadFansTotal(final int uid, final ApiCallback<CountResult> callback) throws ApiException
    {
        try
        {
            // The uid is placed in the sid path segment, and nothing is sent as query or body
            // fields.
            final RequestParams params = HttpUtil.createParams(UrlTemplate.fill("https://h5.app.example/api/User/getFansTotalBySid/sid/${user_id}", new HashMap<String, Object>() {{
                put("user_id", uid);
            }}), null, null);
            return HttpUtil.get(params, new ApiCallback<String>(){
                @Override
                public void onErr(String errMsg) {
                    callback.onErr(errMsg);
                }

                @Override
                public void onSucc(String content, UriRequest ur) {
                    try {
                        // The uid goes to the parser along with the reply. A parse failure
                        // reaches the caller's onErr with its message.
                        CountResult user_color = CountResult.parse(uid, content);
                        callback.onSucc(user_color,ur);
                    } catch (Exception e) {
                        callback.onErr(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            throw ApiException.wrap(e);
        }

    }

    /**
     * Follows the same flow as loadFansTotal but requests the follow count from the User path.
     */
    public Callback.Cancelable loadFollowTotal(final int uid, final ApiCallback<CountResult> callback) throws ApiException
    {
        try
        {
            final RequestParams params = HttpUtil.createParams(UrlTemplate.fill("https://h5.app.example/api/User/getFollowTotalBySid/sid/${user_id}", new HashMap<String, Object>() {{
                put("user_id", uid);
            }}), null, null);
            return HttpUtil.get(params, new ApiCallback<String>(){
                @Override
                public void onErr(String errMsg) {
                    callback.onErr(errMsg);
                }

                @Override
                public void onSucc(String content, UriRequest ur) {
                    try {
                        // On a parse failure the caller's onErr receives the exception's message,
                        // which Java allows to be null.
                        CountResult user_color = CountResult.parse(uid, content);
                        callback.onSucc(user_color,ur);
                    } catch (Exception e) {
                        callback.onErr(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            throw ApiException.wrap(e);
        }

    }

    /**
     * Sends no user id, and the request carries no parameters at all. A reply that fails to parse
     * reaches onErr.
     */
    public Callback.Cancelable loadUserInfo(final ApiCallback<UserInfo> callback) throws ApiException {
        try
        {
            final RequestParams params = HttpUtil.createParams("https://h5.app.example/api/User/info", null, null);
            return HttpUtil.get(params, new ApiCallback<String>(){
                @Override
                public void onErr(String errMsg) {
                    callback.onErr(errMsg);
                }

                @Override
                public void onSucc(String content, UriRequest ur) {
                    try {
                        UserInfo userInfo = UserInfo.parse(content);
                        callback.onSucc(userInfo,ur);
                    } catch (Exception e) {
                        callback.onErr(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            throw ApiException.wrap(e);
        }
    }

    /**
     * Counts likes. The path moves to the Post controller, with sid still carrying the uid.
     */
    public Callback.Cancelable loadLikeTotal(final int uid, final ApiCallback<CountResult> callback) throws ApiException {
        try
        {
            final RequestParams params = HttpUtil.createParams(UrlTemplate.fill("https://h5.app.example/api/Post/getLikeTotalBySid/sid/${user_id}", new HashMap<String, Object>() {{
                put("user_id", uid);
            }}), null, null);
            return HttpUtil.get(params, new ApiCallback<String>(){
                @Override
                public void onErr(String errMsg) {
                    callback.onErr(errMsg);
                }

                @Override
                public void onSucc(String content, UriRequest ur) {
                    try {
                        CountResult user_color = CountResult.parse(uid, content);
                        callback.onSucc(user_color,ur);
                    } catch (Exception e) {
                        callback.onErr(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            throw ApiException.wrap(e);
        }

    }

    /**
     * Counts posts through the Post controller; reply handling is the same as in the other
     * counters.
     */
    public Callback.Cancelable loadPostTotal(final int uid, final ApiCallback<CountResult> callback) throws ApiException {
        try
        {
            final RequestParams params = HttpUtil.createParams(UrlTemplate.fill("https://h5.app.example/api/Post/getPostTotalBySid/sid/${user_id}", new HashMap<String, Object>() {{
                put("user_id", uid);
            }}), null, null);
            return HttpUtil.get(params, new ApiCallback<String>(){
                @Override
                public void onErr(String errMsg) {
                    callback.onErr(errMsg);
                }

                @Override
                public void onSucc(String content, UriRequest ur) {
                    try {
                        CountResult user_color = CountResult.parse(uid, content);
                        callback.onSucc(user_color,ur);
                    } catch (Exception e) {
                        callback.onErr(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            throw ApiException.wrap(e);
        }

    }

    /**
     * Counts shares through the Post controller, with the uid in the sid segment.
     */
    public Callback.Cancelable loadShareTotal(final int uid, final ApiCallback<CountResult> callback) throws ApiException {
        try
        {
            final RequestParams params = HttpUtil.createParams(UrlTemplate.fill("https://h5.app.example/api/Post/getShareTotalBySid/sid/${user_id}", new HashMap<String, Object>() {{
                put("user_id", uid);
            }}), null, null);
            return HttpUtil.get(params, new ApiCallback<String>(){
                @Override
                public void onErr(String errMsg) {
                    callback.onErr(errMsg);
                }

                @Override
                public void onSucc(String content, UriRequest ur) {
                    try {
                        CountResult user_color = CountResult.parse(uid, content);
                        callback.onSucc(user_color,ur);
                    } catch (Exception e) {
                        callback.onErr(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            throw ApiException.wrap(e);
        }

    }

    /**
     * Counts views through the Post controller; the request and reply handling match
     * loadLikeTotal.
     */
    public Callback.Cancelable loadViewTotal(final int uid, final ApiCallback<CountResult> callback) throws ApiException {
        try
        {
            final RequestParams params = HttpUtil.createParams(UrlTemplate.fill("https://h5.app.example/api/Post/getViewTotalBySid/sid/${user_id}", new HashMap<String, Object>() {{
                put("user_id", uid);
            }}), null, null);
            return HttpUtil.get(params, new ApiCallback<String>(){
                @Override
                public void onErr(String errMsg) {
                    callback.onErr(errMsg);
                }

                @Override
                public void onSucc(String content, UriRequest ur) {
                    try {
                        CountResult user_color = CountResult.parse(uid, content);
                        callback.onSucc(user_color,ur);
                    } catch (Exception e) {
                        callback.onErr(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            throw ApiException.wrap(e);
        }

    }

    /**
     * Sends the same account and verification_code fields as cancelAccount. As there, a reply
     * that fails to parse reaches onErr.
     */
    public Callback.Cancelable loginByCode(final String username, final String verificationCode, final ApiCallback<LoginResult> callback) throws ApiException {
        try
        {
            // The account and code go in the third map of this POST, as in cancelAccount.
            RequestParams params = HttpUtil.createParams("https://h5.app.example/api/User/codeLogin", null, new HashMap<String, Object>() {{
                put("account", username);
                put("verification_code", verificationCode);
            }});
            return HttpUtil.post(params, new ApiCallback<String>(){
                @Override
                public void onErr(String errMsg) {
                    callback.onErr(errMsg);
                }

                @Override
                public void onSucc(String content, UriRequest ur) {
                    try {
                        LoginResult loginResult = LoginResult.parse(content);
                        callback.onSucc(loginResult,ur);
                    } catch (Exception e) {
                        callback.onErr(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            throw ApiException.wrap(e);
        }
    }

    /**
     * Sends no parameters, and the reply is only logged, on success and on error alike. Callers
     * learn nothing of the outcome and can only cancel the request through the returned handle.
     */
    public Callback.Cancelable logout() throws ApiException {
        try
        {
            RequestParams params = HttpUtil.createParams("https://h5.app.example/api/User/logout", null, null);
            return HttpUtil.get(params, new ApiCallback<String>(){
                @Override
                public void onErr(String errMsg) {
                    LogUtil.e("注销出错了:" + errMsg);
                }

                @Override
                public void onSucc(String content, UriRequest ur) {
                    LogUtil.e("注销正常:" + content);
                }
            });
        } catch (Exception e) {
            throw ApiException.wrap(e);
        }
    }

    /**
     * Waits for the reply before returning. The keywords, page and pageSize all go into the URL
     * path, and requestSyncAs with String.class hands the body to UserSearchResult.parse as text.
     * Any failure there is wrapped as ApiException.
     */
    public UserSearchResult searchUsers(final int pageIndex, final int pageSize, final String keywords) throws ApiException {
        UserSearchResult ur;
        if (appState.isOnline()) {
            try {
                String json = HttpUtil.requestSyncAs(HttpUtil.createParams(UrlTemplate.fill("https://h5.app.example/api/v20220409/user/search/text/${keywords}/page/${page}/pageSize/${pageSize}", new HashMap<String, Object>() {{
                    put("keywords", keywords);
                    put("page", pageIndex);
                    put("pageSize", pageSize);

                }}), null, null), String.class);
                ur  = UserSearchResult.parse(json);
            } catch (Exception e) {
                throw ApiException.wrap(e);
            }
        } else {
            // Offline returns an empty UserSearchResult.
            ur = new UserSearchResult();
            ur.setItems(new ArrayList<>());
        }
        return ur;
    }

    /**
     * The caller's map becomes the body of the POST unchanged. The reply is logged and passed
     * through unparsed, so the caller receives raw JSON and must read any result code itself.
     */
    public Callback.Cancelable updateUserInfo(Map<String, Object> data, final ApiCallback<String> callback) throws ApiException
    {
        try
        {
            RequestParams params = HttpUtil.createParams("https://h5.app.example/api/User/updateCurrentUserInfo", null, data);
            // Makes the body go out as JSON content instead of form fields; it has to be set
            // before the request is posted.
            params.setAsJsonContent(true);
            return HttpUtil.post(params, new ApiCallback<String>(){
                @Override
                public void onErr(String errMsg) {
                    callback.onErr(errMsg);
                }
                @Override
                public void onSucc(String content, UriRequest ur) {
                    LogUtil.e("更新完毕，接口返回的json: " + content);
                    callback.onSucc(content,ur);
                }
            });
        } catch (Exception e) {
            throw ApiException.wrap(e);
        }
    }
}
