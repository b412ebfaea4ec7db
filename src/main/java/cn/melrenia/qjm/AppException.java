package cn.melrenia.qjm;

/**
 * 应用程序异常: a load or parse of the app's content failed.
 */
public class AppException extends Exception {
    public AppException(String message) {
        super(message);
    }

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }
}
