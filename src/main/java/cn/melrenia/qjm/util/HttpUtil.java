/*
 * Sends requests to addresses passed through the server setting's resolve and unwraps the answer's
 * envelope in data. get blocks and returns the data as JSON text. post runs asynchronously, and
 * Call parses the data with Gson into the given type and hands it to a ResultCallback. Both paths
 * treat a missing or negative code as a failure that carries the server's msg.
 */
package cn.melrenia.qjm.util;

import cn.melrenia.qjm.ApiException;
import cn.melrenia.qjm.AppContext;

import com.google.gson.Gson;

import cn.melrenia.qjm.callback.ResultCallback;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.app.RequestInterceptListener;
import org.xutils.http.request.UriRequest;
import org.xutils.x;

/**
 * 网络请求: GET on the server (through the server setting), returning the answer's data.
 */
public class HttpUtil {
    /**
     * Shared by all calls; a Gson instance can be used from several threads at once.
     */
    public static final Gson GSON = new Gson();

    /** The "data" of the server's answer as JSON text; a code below 0 or no answer throws. */
    public static String get(String url) throws ApiException {
        try {
            RequestParams params = new RequestParams(AppContext.getInstance().getSettings().resolve(url));
            return data(x.http().getSync(params, String.class));
        } catch (ApiException e) {
            // A server refusal keeps its own message instead of being wrapped as a connection
            // error.
            throw e;
        } catch (Throwable e) {
            throw new ApiException("无法连接到服务器: " + e.getMessage(), e);
        }
    }

    /** POSTs the parameters to their address (through the server setting) and hands the answer's data on. */
    public static <T> void post(RequestParams params, final Class<T> type, final ResultCallback<T> callback) {
        params.setUri(AppContext.getInstance().getSettings().resolve(params.getUri()));
        x.http().post(params, new Call<>(type, callback));
    }

    private static class Call<T> implements Callback.CommonCallback<String>, RequestInterceptListener {
        private final Class<T> type;
        private final ResultCallback<T> callback;
        private UriRequest request;

        Call(Class<T> type, ResultCallback<T> callback) {
            this.type = type;
            this.callback = callback;
        }

        @Override
        public void beforeRequest(UriRequest request) {
        }

        @Override
        public void afterRequest(UriRequest request) {
            // Kept so that onSuccess can hand the request to the callback; it stays null until
            // this runs.
            this.request = request;
        }

        @Override
        public void onSuccess(String answer) {
            T result;
            try {
                result = GSON.fromJson(data(answer), type);
            } catch (Exception e) {
                // This catch covers bad JSON, a refused answer (its msg) and data that does not
                // match type; the return keeps onSucc from running.
                callback.onErr(e.getMessage());
                return;
            }
            // This call sits outside the try, so an exception thrown by the callback is not
            // reported back to it as onErr.
            callback.onSucc(result, request);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            callback.onErr("无法连接到服务器: " + ex.getMessage());
        }

        /**
         * A cancelled request reaches neither onSucc nor onErr.
         */
        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }

    static String data(String answer) throws Exception {
        JSONObject json = new JSONObject(answer);
        // A missing code counts as -1, so only answers with code 0 or above pass;
        // {"code":-2,"msg":"x"} throws with the message "x".
        if (json.optInt("code", -1) < 0) {
            throw new ApiException(json.optString("msg"));
        }
        // A missing data gives null, and an object such as {"a":1} comes back as its JSON text.
        return json.opt("data") == null ? null : json.get("data").toString();
    }
}
