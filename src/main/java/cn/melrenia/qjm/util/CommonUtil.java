/*
 * Static helpers that show toasts and build Intents for the app's screens. openUri picks the
 * target from an AppUri's type, and articleIntent gives the news, video and special screens the
 * same three extras. Addresses from the server pass through the settings' resolve before they
 * reach the browser, the image viewer or the video player.
 */
package cn.melrenia.qjm.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.bean.model.VideoModel;
import cn.melrenia.qjm.bean.uri.AppUri;
import cn.melrenia.qjm.ui.NewsDetail;
import cn.melrenia.qjm.ui.SpeciaDetail;
import cn.melrenia.qjm.ui.VideoDetail;
import cn.melrenia.qjm.ui.VideoVod;
import cn.melrenia.qjm.ui.photomatch.PhotoMatchActivity;

/**
 * 通用工具: messages to the user and opening the app's screens.
 */
public class CommonUtil {
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** A toast for duration ms: long from 3 seconds on, else short. */
    public static void showToast(Context context, String message, int duration) {
        // Toast accepts only its two lengths, so the millisecond value is mapped: 2000 gives
        // LENGTH_SHORT, and 3000 or more gives LENGTH_LONG.
        Toast.makeText(context, message, duration >= 3000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    /** Keeps the article's links inside its WebView. */
    public static WebViewClient getWebViewClient() {
        return new WebViewClient();
    }

    /** Opens the screen the address names, with the extras; a web page opens in the browser. */
    public static void openUri(Activity activity, AppUri uri, Bundle extras) {
        Intent intent;
        // Any type other than the four named cases falls to default and opens the resolved url in
        // whatever app handles ACTION_VIEW.
        switch (uri.getType()) {
            case "news":
                intent = articleIntent(activity, NewsDetail.class, uri.getId(), uri.getCatalog(), uri.getUpdateDate());
                break;
            case "video":
                intent = articleIntent(activity, VideoDetail.class, uri.getId(), uri.getCatalog(), uri.getUpdateDate());
                break;
            case "special":
                intent = articleIntent(activity, SpeciaDetail.class, uri.getId(), uri.getCatalog(), uri.getUpdateDate());
                break;
            case "photomatch":
                // The contest screen gets only the id; catalog and update date are not passed.
                intent = new Intent(activity, PhotoMatchActivity.class).putExtra("id", uri.getId());
                break;
            default:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppContext.getInstance().getSettings().resolve(uri.getUrl())));
        }
        if (extras != null) {
            // Extras are merged after the switch, so an extra with the same key, such as "id",
            // replaces the value set above.
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    public static Intent articleIntent(Context context, Class<?> screen, int id, int catalog, String updateDate) {
        // openUri uses this one builder for news, video and special alike, so all three screens
        // receive news_id, catalog and updatedate.
        return new Intent(context, screen).putExtra("news_id", id).putExtra("catalog", catalog)
                .putExtra("updatedate", updateDate);
    }

    /** Opens the image in the device's viewer, with the article's title and credits. */
    public static void showImage(Activity activity, String title, String url, String from, String author, String summary) {
        // String concatenation writes a null from, author or summary as the word null.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse(AppContext.getInstance().getSettings().resolve(url)), "image/*")
                .putExtra(Intent.EXTRA_TITLE, title)
                .putExtra(Intent.EXTRA_TEXT, from + " " + author + "\n" + summary);
        activity.startActivity(intent);
    }

    public static void playVideo(Activity activity, VideoModel video) {
        // The video screen gets the resolved address under the "url" extra.
        activity.startActivity(new Intent(activity, VideoVod.class)
                .putExtra("url", AppContext.getInstance().getSettings().resolve(video.getVideoUrl())));
    }
}
