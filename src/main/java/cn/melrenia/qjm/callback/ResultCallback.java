package cn.melrenia.qjm.callback;

import org.xutils.http.request.UriRequest;

/**
 * 请求结果回调, called on the main thread.
 */
public interface ResultCallback<T> {
    void onErr(String message);

    void onSucc(T data, UriRequest request);
}
