package cn.melrenia.qjm.util;

import cn.melrenia.qjm.ApiException;
import cn.melrenia.qjm.AppContext;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 网络请求: GET on the server (through the server setting), returning the answer's data.
 */
public class HttpUtil {
    public static final Gson GSON = new Gson();

    /** The "data" of the server's answer as JSON text; a code below 0 or no answer throws. */
    public static String get(String url) throws ApiException {
        try {
            RequestParams params = new RequestParams(AppContext.getInstance().getSettings().resolve(url));
            return data(x.http().getSync(params, String.class));
        } catch (ApiException e) {
            throw e;
        } catch (Throwable e) {
            throw new ApiException("无法连接到服务器: " + e.getMessage(), e);
        }
    }

    static String data(String answer) throws Exception {
        JSONObject json = new JSONObject(answer);
        if (json.optInt("code", -1) < 0) {
            throw new ApiException(json.optString("msg"));
        }
        return json.opt("data") == null ? null : json.get("data").toString();
    }
}
