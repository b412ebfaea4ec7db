/*
 * Robolectric tests of the article, video and topic detail screens against a stub server. Each
 * screen is opened with the extras it reads, and the test waits for the loaded content before
 * checking the shown texts, the started Intents and the dialogs or toasts. Loading runs
 * asynchronously, so every check on loaded data first waits with Start.waitFor.
 */
package cn.melrenia.qjm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melrenia.qjm.ui.NewsDetail;
import cn.melrenia.qjm.ui.SpeciaDetail;
import cn.melrenia.qjm.ui.VideoDetail;
import cn.melrenia.qjm.ui.VideoVod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest extends ServerTest {

    /**
     * setup() takes the screen through create, start and resume, so it begins loading item news_id
     * of catalog before the test's first check.
     */
    private <T extends Activity> T open(Class<T> screen, int id, int catalog) {
        Intent intent = new Intent(AppContext.getInstance(), screen).putExtra("news_id", id).putExtra("catalog", catalog);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void articleIsShownAndItsLinksOpenScreens() throws Exception {
        NewsDetail news = open(NewsDetail.class, 101, 1);
        Start.waitFor(() -> text(news, R.id.news_detail_title).equals("城市绿道二期今日开放"));
        assertEquals("城市新闻网", text(news, R.id.news_detail_from));
        assertEquals("发布时间：2026-11-30 09:15", text(news, R.id.news_detail_date));
        assertTrue(shadowOf((WebView) news.findViewById(R.id.news_detail_webview)).getLastLoadDataWithBaseURL().data.contains("绿道二期"));
        assertEquals(View.VISIBLE, news.findViewById(R.id.news_content).getVisibility());

        // JsInterface is an inner class, so it is created on this screen instance. The qjm URI's
        // path picks the video screen, and its number becomes news_id.
        news.new JsInterface().openActivityByURI("qjm://video/201?catalog=2");
        // peek leaves the Intent queued, so getNextStartedActivity below still returns it and
        // removes it, which leaves the image Intent next in line.
        Start.waitFor(() -> shadowOf(news).peekNextStartedActivity() != null);
        Intent next = shadowOf(news).getNextStartedActivity();
        assertEquals(VideoDetail.class.getName(), next.getComponent().getClassName());
        assertEquals(201, next.getIntExtra("news_id", 0));
        news.new JsInterface().openImageGroup();
        Intent image = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, image.getAction());
        // The picture opens in a browser at the server's address, not inside the app.
        assertTrue(image.getDataString().startsWith(AppContext.getInstance().getSettings().getServer() + "/pic/greenway.png"));
    }

    @Test
    public void missingArticleShowsTheFailedState() throws Exception {
        NewsDetail news = open(NewsDetail.class, 999, 1);
        // Item 999 is not in the server data, so the failed layer shows and the content stays
        // hidden.
        Start.waitFor(() -> news.findViewById(R.id.news_detail_pop).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, news.findViewById(R.id.news_content).getVisibility());
    }

    @Test
    public void videoPlaysAfterTheMobileDataConfirmation() throws Exception {
        VideoDetail video = open(VideoDetail.class, 201, 2);
        Start.waitFor(() -> text(video, R.id.video_detail_title).equals("航拍：初雪中的老城"));
        Start.waitFor(() -> video.findViewById(R.id.videoImage).getVisibility() == View.VISIBLE);
        Start.click(video, R.id.video_detail_btn_play);
        // Robolectric's default active network is a connected mobile one, so play first asks for
        // confirmation and starts nothing yet.
        assertNull(shadowOf(video).peekNextStartedActivity());
        assertTrue(Start.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        Intent play = shadowOf(video).getNextStartedActivity();
        assertEquals(VideoVod.class.getName(), play.getComponent().getClassName());
        // The player gets the address already resolved to the configured server.
        assertEquals(AppContext.getInstance().getSettings().getServer() + "/video/snow.mp4", play.getStringExtra("url"));
    }

    @Test
    public void videoWithoutAddressOrNetworkDoesNotPlay() throws Exception {
        VideoDetail video = open(VideoDetail.class, 202, 2);
        Start.waitFor(() -> text(video, R.id.video_detail_title).equals("直播回看：市民议事会"));
        Start.click(video, R.id.video_detail_btn_play);
        // Video 202 has no readable video, so play shows a dialog instead of starting the player.
        assertTrue(Start.dialogTexts().contains("该视频不存在或者无法读取"));
        assertNull(shadowOf(video).peekNextStartedActivity());

        VideoDetail other = open(VideoDetail.class, 201, 2);
        Start.waitFor(() -> text(other, R.id.video_detail_title).equals("航拍：初雪中的老城"));
        ConnectivityManager cm = (ConnectivityManager) other.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, play shows the not-connected toast and starts nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        Start.click(other, R.id.video_detail_btn_play);
        assertEquals(other.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(other).peekNextStartedActivity());
    }

    @Test
    public void topicListsItsArticlesAndOpensThem() throws Exception {
        SpeciaDetail topic = open(SpeciaDetail.class, 301, 3);
        ListView list = topic.findViewById(R.id.specia_list);
        Start.waitFor(() -> list.getAdapter().getCount() == 2);
        // The intro begins with a full-width space.
        assertEquals("　本期导语：从绿道到地铁，一座城市的新面貌。", text(topic, R.id.specia_intro));
        ImageView image = topic.findViewById(R.id.specia_image);
        Start.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap picture = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The centre pixel has the stub picture's colour, which shows the topic image was
        // downloaded and decoded.
        assertEquals(Color.parseColor("#EF6C00"), picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        // Position 1 is the second article, and the next Intent carries its id 102.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(topic).getNextStartedActivity();
        assertEquals(NewsDetail.class.getName(), next.getComponent().getClassName());
        assertEquals(102, next.getIntExtra("news_id", 0));
    }
}
