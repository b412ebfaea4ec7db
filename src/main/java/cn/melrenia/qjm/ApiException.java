package cn.melrenia.qjm;

/**
 * 接口调用异常: a request to the server failed or its answer could not be read.
 */
public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }

    /** The throwable itself when it is an ApiException, else one that wraps it. */
    public static ApiException wrap(Throwable e) {
        return e instanceof ApiException ? (ApiException) e : new ApiException(e.getMessage(), e);
    }
}
