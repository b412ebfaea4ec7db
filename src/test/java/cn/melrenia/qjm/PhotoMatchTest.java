/*
 * Robolectric tests that drive the photo-match screens against the local content server loaded
 * with the sample data, checking what each list shows, what it caches and which screen each tap
 * starts. Each test opens a screen with open, waits with list until the recycler holds the
 * expected number of rows, then acts by clicking views, dragging the refresh layout or binding and
 * tapping a row. It then reads the next started intent through the Robolectric shadow. ServerTest
 * starts the server before each test and stops it after, so data changed with restartWith affects
 * only the test that changed it.
 */
package cn.melrenia.qjm;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.melrenia.qjm.ui.photomatch.PhotoMatchActivity;
import cn.melrenia.qjm.ui.photomatch.PhotoMatchCommentListActivity;
import cn.melrenia.qjm.ui.photomatch.PhotoMatchImageListActivity;
import cn.melrenia.qjm.ui.photomatch.PhotoMatchPublishActivity;
import cn.melrenia.qjm.ui.photomatch.PhotoMatchPublishImageListActivity;
import cn.melrenia.qjm.ui.photomatch.PhotoMatchRankActivity;
import cn.melrenia.qjm.ui.photomatch.PhotoMatchRecommendDetailListActivity;
import cn.melrenia.qjm.ui.photomatch.PhotoMatchRecommendListActivity;
import cn.melrenia.qjm.ui.photomatch.PhotoMatchSearchResultActivity;
import cn.melrenia.qjm.ui.photomatch.PhotoMatchUploadImageActivity;
import cn.melrenia.qjm.util.CacheManager;


import me.dkzwm.widget.srl.SmoothRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoMatchTest extends ServerTest {

    /**
     * Sends a press at fromY and a release at toY ten milliseconds later, both at x 10; the test
     * below relies on an upward drag (300 to 50) loading more and a downward one (50 to 300)
     * refreshing.
     */
    private static void drag(View view, float fromY, float toY) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void homeShowsTheEntriesPagesOnAndOpensAnAuthor() throws Exception {
        // 26 entries: page 0 holds 20, page 1 the other 6.
        restartWith(data -> {
            JSONArray photos = data.getJSONArray("photos");
            for (int i = 0; i < 20; i++) {
                // Entry 0 goes through a string round trip before id and title are put, so each of
                // the twenty copies is a separate object and entry 0 itself keeps its values; ids
                // run 500 to 519.
                photos.put(new JSONObject(photos.getJSONObject(0).toString()).put("id", 500 + i).put("title", "作品" + i));
            }
        });
        PhotoMatchActivity home = open(PhotoMatchActivity.class, new Intent().putExtra("id", 1));
        // Page 0 alone is shown first, so the list settles at 20 of the 26 rows.
        RecyclerView.Adapter<?> adapter = list(home, 20);
        assertEquals("用镜头记录冬日里的城市。", ((TextView) home.findViewById(R.id.desc)).getText().toString());
        // The first page is cached under a key built from match id 1 and page index 0.
        assertFalse(new CacheManager(home).isCacheEmpty("photomatch_1_index_0"));

        SmoothRefreshLayout refresh = home.findViewById(R.id.lvRefLayer);
        drag(refresh, 300, 50);
        // The first load-more adds page 1, the other 6 rows; waiting for the loading flag to clear
        // lets the next drag start from a finished load.
        Start.waitFor(() -> adapter.getItemCount() == 26 && !refresh.isLoadingMore());
        drag(refresh, 300, 50);
        Start.waitFor(() -> !refresh.isLoadingMore());
        // A second load-more finds no further rows, so the count stays at 26.
        assertEquals(26, adapter.getItemCount());
        drag(refresh, 50, 300);
        // Pulling down reloads page 0 alone, which drops the list back to 20 rows.
        Start.waitFor(() -> adapter.getItemCount() == 20 && !refresh.isRefreshing());

        tapRow(home, 0);
        Intent author = next(home, PhotoMatchImageListActivity.class);
        assertEquals(1, author.getIntExtra("id", 0));
        // Row 0 opens the author's image list with the match id and author id 1.
        assertEquals(1, author.getIntExtra("authorid", 0));
    }

    @Test
    public void searchBarChecksTheKeywordAndOpensTheResults() throws Exception {
        PhotoMatchActivity home = open(PhotoMatchActivity.class, new Intent().putExtra("id", 1));
        list(home, 6);
        // Start.click first waits out the repeated-click guard; the search button shows the search
        // bar.
        Start.click(home, R.id.btn_search);
        assertTrue(home.findViewById(R.id.search_bar).isShown());
        Start.click(home, R.id.btn_do_search);
        assertTrue(Start.dialogTexts().contains("请输入查询关键字"));
        // An empty keyword shows a prompt dialog and starts no screen.
        assertNull(shadowOf(home).peekNextStartedActivity());

        ((TextView) home.findViewById(R.id.search_text)).setText("雪");
        Start.click(home, R.id.btn_do_search);
        Intent search = next(home, PhotoMatchSearchResultActivity.class);
        // The typed keyword reaches the results screen as the "keywords" extra.
        assertEquals("雪", search.getStringExtra("keywords"));

        // While the search bar shows, back is consumed: onKeyDown returns true, the bar hides and
        // the activity does not finish.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(home.findViewById(R.id.search_bar).isShown());
        assertFalse(home.isFinishing());
    }

    @Test
    public void buttonsOpenTheirScreensAndMineNeedsSignIn() throws Exception {
        PhotoMatchActivity home = open(PhotoMatchActivity.class, new Intent().putExtra("id", 1));
        list(home, 6);
        home.findViewById(R.id.btn_result).performClick();
        assertEquals(1, next(home, PhotoMatchPublishActivity.class).getIntExtra("id", 0));
        home.findViewById(R.id.btn_day).performClick();
        // The rank button passes the query string that the rank screen requests with.
        assertEquals("?c=Eventphotograph&a=getorderbycatlike", next(home, PhotoMatchRankActivity.class).getStringExtra("param"));
        home.findViewById(R.id.btn_editor).performClick();
        next(home, PhotoMatchRecommendListActivity.class);

        home.findViewById(R.id.btn_my).performClick();
        assertTrue(Start.dialogTexts().contains("请登录后再进行此操作"));
        Start.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // Signed out, "my" shows the sign-in prompt; confirming it with "确定" starts an ACTION_VIEW
        // intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
        Start.signIn(3, "王宁");
        home.findViewById(R.id.btn_my).performClick();
        // After signing in as user 3, the same button opens user 3's own image list.
        assertEquals(3, next(home, PhotoMatchImageListActivity.class).getIntExtra("authorid", 0));
    }

    /**
     * Opens the given match, waits until its description is filled so the load has finished,
     * presses upload and asserts that nothing started; returns the dialog's texts joined by '|'.
     */
    private String refusal(int match) throws Exception {
        PhotoMatchActivity home = open(PhotoMatchActivity.class, new Intent().putExtra("id", match));
        Start.waitFor(() -> ((TextView) home.findViewById(R.id.desc)).length() > 0);
        home.findViewById(R.id.fab).performClick();
        assertNull(shadowOf(home).peekNextStartedActivity());
        return String.join("|", Start.dialogTexts());
    }

    @Test
    public void uploadButtonRefusesEndedUnstartedAndSignedOut() throws Exception {
        // In the sample data match 2 has ended, match 3 has not started and match 1 is running, so
        // only match 1 reaches the sign-in check.
        assertTrue(refusal(2).contains("该赛事已经结束."));
        assertTrue(refusal(3).contains("比赛还未到开始时间."));
        assertTrue(refusal(1).contains("请登录后再进行此操作"));

        Start.signIn(1, "林晓");
        PhotoMatchActivity home = open(PhotoMatchActivity.class, new Intent().putExtra("id", 1));
        list(home, 6);
        home.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult upload = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PhotoMatchUploadImageActivity.class.getName(), upload.intent.getComponent().getClassName());
        // Upload starts for a result with request code 17.
        assertEquals(17, upload.requestCode);
        home.adapter.dataList.clear();
        shadowOf(home).receiveResult(upload.intent, 17, null);
        // Clearing the rows and then delivering a result with code 17 shows that the result
        // triggers a reload, which brings the list back to 6.
        Start.waitFor(() -> home.adapter.getItemCount() == 6);
    }

    @Test
    public void searchResultsShowTheTopItemFirstAndCloseTheLoadingDialog() throws Exception {
        Activity results = open(PhotoMatchSearchResultActivity.class,
                new Intent().putExtra("id", 1).putExtra("title", "冬季城市摄影大赛").putExtra("keywords", "雪"));
        // The loading dialog must close before the rows are counted.
        Start.waitFor(() -> Start.dialogTexts().isEmpty());
        list(results, 2);
        assertEquals("冬季城市摄影大赛", ((TextView) results.findViewById(R.id.news_detail_catlogName)).getText().toString());
        assertEquals("雪", ((TextView) results.findViewById(R.id.search_text)).getText().toString());
        // The top item's title comes before the other result in view order.
        assertTrue(Start.texts(results).indexOf("老城初雪") < Start.texts(results).indexOf("雪中归人"));
    }

    @Test
    public void publishRankAndRecommendListsOpenTheNextLevel() throws Exception {
        Activity publish = open(PhotoMatchPublishActivity.class, new Intent().putExtra("id", 1));
        list(publish, 2);
        tapRow(publish, 1);
        Intent images = next(publish, PhotoMatchPublishImageListActivity.class);
        // Row 1 of the publish list carries category type 12.
        assertEquals(12, images.getIntExtra("eventtypeid", 0));
        // The started intent is reused as the extras of the category screen.
        Activity category = open(PhotoMatchPublishImageListActivity.class, images);
        list(category, 3);
        CacheManager cache = new CacheManager(category);
        // The category page is cached under a key built from match 1, type 12 and page 0.
        assertFalse(cache.isCacheEmpty("photomatch_publish_1_imagelist_typeid_12_index_0"));

        Activity rank = open(PhotoMatchRankActivity.class, new Intent().putExtra("id", 1)
                .putExtra("param", "?c=Eventphotograph&a=getorderbycatlike"));
        list(rank, 4);
        // Rank rows are prefixed with their place, so first place shows before second.
        assertTrue(Start.texts(rank).indexOf("1. 林晓") < Start.texts(rank).indexOf("2. 周航"));
        assertFalse(cache.isCacheEmpty("photomatch_rank_rank_1_index_0"));
        tapRow(rank, 1);
        // Row 1 of the rank list opens the image list of author 2.
        assertEquals(2, next(rank, PhotoMatchImageListActivity.class).getIntExtra("authorid", 0));

        Activity recommend = open(PhotoMatchRecommendListActivity.class, new Intent().putExtra("id", 1));
        list(recommend, 2);
        tapRow(recommend, 1);
        Intent detail = next(recommend, PhotoMatchRecommendDetailListActivity.class);
        // Row 1 of the recommend list carries type 22 to the detail list.
        assertEquals(22, detail.getIntExtra("typeid", 0));
        Activity photos = open(PhotoMatchRecommendDetailListActivity.class, detail);
        list(photos, 2);
        tapRow(photos, 1);
        // Row 1 of the detail list opens the comments for photo 401.
        assertEquals(401, next(photos, PhotoMatchCommentListActivity.class).getIntExtra("id", 0));
        photos.findViewById(R.id.fab).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(photos).getNextStartedActivity().getAction());
        // The detail list's button starts an ACTION_VIEW intent and finishes the screen.
        assertTrue(photos.isFinishing());
    }

    @Test
    public void imageListShowsOneAuthorsPhotos() throws Exception {
        Activity images = open(PhotoMatchImageListActivity.class, new Intent().putExtra("id", 1).putExtra("authorid", 2));
        list(images, 2);
        // Author 2's page lists that author's photo titles.
        assertTrue(Start.texts(images).contains("江畔晨雾"));
    }
}
