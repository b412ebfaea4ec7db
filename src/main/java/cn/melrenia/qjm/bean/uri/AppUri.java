package cn.melrenia.qjm.bean.uri;

import android.net.Uri;

import cn.melrenia.qjm.AppException;

/**
 * 应用内地址: qjm://TYPE/ID?catalog=N&updatedate=D names a screen of the app (TYPE news, video,
 * special or photomatch); any other address is a web page.
 */
public class AppUri {
    public static final String SCHEME = "qjm";

    private final Uri uri;

    private AppUri(Uri uri) {
        this.uri = uri;
    }

    public static AppUri parse(String url) throws AppException {
        Uri uri = url == null ? null : Uri.parse(url.trim());
        if (uri == null || uri.getScheme() == null) {
            throw new AppException("无效的地址：" + url);
        }
        return new AppUri(uri);
    }

    /** The screen's type, or "web" for a web page. */
    public String getType() {
        return SCHEME.equals(uri.getScheme()) ? uri.getHost() : "web";
    }

    public int getId() {
        return parseInt(uri.getLastPathSegment());
    }

    public int getCatalog() {
        return parseInt(uri.getQueryParameter("catalog"));
    }

    public String getUpdateDate() {
        return uri.getQueryParameter("updatedate");
    }

    public String getUrl() {
        return uri.toString();
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
