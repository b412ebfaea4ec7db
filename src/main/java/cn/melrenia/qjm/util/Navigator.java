/*
 * Starts the photo contest's screens with ids and titles as Intent extras, and shows the rule in a
 * dialog. Addresses go to a browser after being passed through the server setting's resolve; the
 * login and user info pages are opened this way. Each method calls startActivity on the given
 * context, which should be an Activity, because none of these Intents sets FLAG_ACTIVITY_NEW_TASK.
 */
package cn.melrenia.qjm.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.ui.photomatch.PhotoMatchCommentListActivity;
import cn.melrenia.qjm.ui.photomatch.PhotoMatchImageListActivity;
import cn.melrenia.qjm.ui.photomatch.PhotoMatchPublishImageListActivity;
import cn.melrenia.qjm.ui.photomatch.PhotoMatchRankActivity;
import cn.melrenia.qjm.ui.photomatch.PhotoMatchRecommendDetailListActivity;
import cn.melrenia.qjm.ui.photomatch.PhotoMatchRecommendListActivity;
import cn.melrenia.qjm.ui.photomatch.PhotoMatchSearchResultActivity;

/**
 * 界面跳转: the contest's screens; pages the app has no screen for open in the browser.
 */
public class Navigator {
    /**
     * Prefix for the web pages; the page's name is appended as the namespace value.
     */
    static final String WEB = "http://api.citynews.example/index.php?namespace=";

    public static void showToast(Context context, String message, int duration) {
        CommonUtil.showToast(context, message, duration);
    }

    public static void openSearchResult(Context context, int id, String title, String keywords) {
        context.startActivity(new Intent(context, PhotoMatchSearchResultActivity.class)
                .putExtra("id", id).putExtra("title", title).putExtra("keywords", keywords));
    }

    /** The images of one author in the contest. */
    public static void openRankUser(Context context, int id, int authorId) {
        context.startActivity(new Intent(context, PhotoMatchImageListActivity.class)
                .putExtra("id", id).putExtra("authorid", authorId));
    }

    public static void openRank(Context context, String param, int id, String title) {
        context.startActivity(new Intent(context, PhotoMatchRankActivity.class)
                .putExtra("param", param).putExtra("id", id).putExtra("title", title));
    }

    public static void openRecommendList(Context context, int id) {
        context.startActivity(new Intent(context, PhotoMatchRecommendListActivity.class).putExtra("id", id));
    }

    /** The images of one result category. */
    public static void openPhotoMatchDetail(Context context, int id, int eventTypeId, String title) {
        context.startActivity(new Intent(context, PhotoMatchPublishImageListActivity.class)
                .putExtra("id", id).putExtra("eventtypeid", eventTypeId).putExtra("title", title));
    }

    public static void openRecommendDetail(Context context, int id, int typeId, String windowTitle, int showUploadButton) {
        // showUploadButton is stored as an int extra, so it has to be read with getIntExtra;
        // getBooleanExtra would find no boolean and return its default.
        context.startActivity(new Intent(context, PhotoMatchRecommendDetailListActivity.class)
                .putExtra("id", id).putExtra("typeid", typeId).putExtra("windowtitle", windowTitle)
                .putExtra("showuploadimgbutton", showUploadButton));
    }

    /** The comments of one photo. */
    public static void openPhotoDetail(Context context, int id, int photoId) {
        context.startActivity(new Intent(context, PhotoMatchCommentListActivity.class).putExtra("id", photoId));
    }

    public static void openUrl(Context context, String url) {
        // The address is first passed through the server setting. ACTION_VIEW then lets the system
        // pick a browser, and if no app can handle it, startActivity throws
        // ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(AppContext.getInstance().getSettings().resolve(url))));
    }

    /** Shows the contest's rule. */
    public static void openRule(Context context, String rule) {
        // Html.fromHtml turns the HTML rule into plain text without its tags. A null rule shows an
        // empty message, and the null action leaves a button that only closes the dialog.
        DialogUtils.createMessageDialog(context, "比赛规则", rule == null ? "" : Html.fromHtml(rule).toString(), null).show();
    }

    public static void openLogin(Context context) {
        // Goes through openUrl, so the page opens on the configured server.
        openUrl(context, WEB + "user_login");
    }

    public static void openUserInfo(Context context) {
        openUrl(context, WEB + "user_info");
    }
}
