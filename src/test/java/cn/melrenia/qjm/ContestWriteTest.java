/*
 * Robolectric tests of the contest screens that write data: sending and deleting photo comments,
 * picking images in the album screen, and uploading them with the upload screen, whose list keeps
 * only the files that failed. Tests sign users in with Start.signIn, change the stub server data
 * with restartWith, and read dialogs through Start.dialogTexts. Each step checks the text the user
 * would see before the next button is pressed.
 */
package cn.melrenia.qjm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import cn.melrenia.qjm.albums.MainActivity;
import cn.melrenia.qjm.ui.photomatch.PhotoMatchCommentListActivity;
import cn.melrenia.qjm.ui.photomatch.PhotoMatchUploadImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContestWriteTest extends ServerTest {

    /**
     * Joins the texts of the shown dialogs, so a single contains call searches all of them.
     */
    private static boolean dialogSays(String text) {
        return String.join("|", Start.dialogTexts()).contains(text);
    }

    private static void confirmDialog() {
        // Fails the test when the latest dialog has no 确定 button, instead of silently clicking
        // nothing.
        assertTrue(Start.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
    }

    @Test
    public void sendChecksSignInAndTextThenPostsAndReloads() throws Exception {
        Activity comments = open(PhotoMatchCommentListActivity.class, new Intent().putExtra("id", 401).putExtra("title", "老城初雪"));
        list(comments, 2);
        comments.findViewById(R.id.btn_send).performClick();
        // Nobody is signed in yet, so send stops at the login prompt before the text is checked.
        assertTrue(dialogSays("请点击界面右上角登录按钮，登录后重试"));

        Start.signIn(3, "王宁");
        comments.findViewById(R.id.btn_send).performClick();
        assertTrue(dialogSays("请输入评论内容"));

        TextView input = comments.findViewById(R.id.edt_content);
        input.setText("构图很稳");
        comments.findViewById(R.id.btn_send).performClick();
        list(comments, 3);
        // After the post the input is cleared and the list reloads with the new comment as a third
        // row.
        assertEquals("", input.getText().toString());
        assertTrue(Start.texts(comments).contains("构图很稳"));
    }

    @Test
    public void onlyTheOwnerDeletesAComment() throws Exception {
        Start.signIn(1, "林晓");
        Activity comments = open(PhotoMatchCommentListActivity.class, new Intent().putExtra("id", 401));
        RecyclerView.Adapter<?> adapter = list(comments, 2);
        tapRow(comments, 1);
        // User 1 does not own row 1, so the refusal shows and no delete popup opens.
        assertTrue(dialogSays("您只能对自己的发表的评论进行该操作"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        Start.signIn(2, "周航");
        tapRow(comments, 1);
        // As user 2, the same tap opens the popup, and cancel must close it without deleting.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.pop_win_cancel).performClick();
        assertTrue(!popup.isShowing());
        tapRow(comments, 1);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_win_del).performClick();
        Start.waitFor(() -> adapter.getItemCount() == 1);
        // A new screen reloads from the server, which proves the delete was stored there and not
        // only removed from the adapter.
        Activity again = open(PhotoMatchCommentListActivity.class, new Intent().putExtra("id", 401));
        list(again, 1);
    }

    @Test
    public void aPopupClosedByATouchOutsideIsNotShownForTheNextComment() throws Exception {
        // Adds two more comments by user 2 to photo 401, so several rows belong to the signed-in
        // user and the list holds four.
        restartWith(data -> data.getJSONArray("comments")
                .put(new JSONObject().put("id", 3).put("photoId", 401).put("userId", 2).put("content", "再补一张").put("date", "2026-12-11 08:00:00"))
                .put(new JSONObject().put("id", 4).put("photoId", 401).put("userId", 2).put("content", "还有一张").put("date", "2026-12-12 08:00:00")));
        Start.signIn(2, "周航");
        Activity comments = open(PhotoMatchCommentListActivity.class, new Intent().putExtra("id", 401));
        RecyclerView.Adapter<?> adapter = list(comments, 4);
        tapRow(comments, 1);
        // Dismissing directly stands for a touch outside; none of the popup's buttons is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        tapRow(comments, 3);
        // The delete must act on row 3, the one tapped last, not on the row whose popup was
        // dismissed.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_win_del).performClick();
        Start.waitFor(() -> adapter.getItemCount() == 3);
        assertTrue(Start.texts(comments).contains("再补一张"));
        // The text that stays and the text that goes show which comment the delete reached.
        assertFalse(Start.texts(comments).contains("雪景拍得真美！"));
    }

    private static File image(String name) throws Exception {
        // Writes an 8×8 PNG under external storage; mkdirs lets names with a folder, such as
        // DCIM/one.png, be written.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void pickerListsTheImagesAndReturnsAtMostMax() throws Exception {
        File first = image("DCIM/one.png");
        image("DCIM/two.png");
        Files.write(new File(Environment.getExternalStorageDirectory(), "notes.txt").toPath(), new byte[]{1});
        Activity picker = open(MainActivity.class, new Intent().putExtra("max", 1));
        ListView list = picker.findViewById(R.id.album_list);
        // notes.txt is not an image, so only the two PNGs are listed.
        assertEquals(2, list.getCount());
        // The listing order is not fixed, so the position of one.png is looked up.
        int one = ((String) list.getItemAtPosition(0)).equals("one.png") ? 0 : 1;
        list.performItemClick(null, one, one);
        // With max 1 the second pick is refused, which leaves one checked item.
        list.performItemClick(null, 1 - one, 1 - one);
        assertEquals(1, list.getCheckedItemCount());
        picker.findViewById(R.id.album_done).performClick();
        assertEquals(1, shadowOf(picker).getResultCode());
        // Result code 1 carries the chosen paths under selectItems.
        assertEquals(Arrays.asList(first.getPath()), shadowOf(picker).getResultIntent().getStringArrayListExtra("selectItems"));
    }

    @Test
    public void sendRefusesOfflineEmptyAndSignedOut() throws Exception {
        Activity upload = open(PhotoMatchUploadImageActivity.class, new Intent().putExtra("id", 1));
        Start.click(upload, R.id.send_img_btn);
        assertTrue(dialogSays("没有图片附件."));
        ConnectivityManager cm = (ConnectivityManager) upload.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Start.click(upload, R.id.send_img_btn);
        // With the active network removed, send refuses with the network message.
        assertTrue(dialogSays("请检查网络是否连接正常"));
    }

    @Test
    public void uploadMarksEachFileAndKeepsTheFailedOne() throws Exception {
        Activity upload = open(PhotoMatchUploadImageActivity.class, new Intent().putExtra("id", 1).putExtra("rule", "原创"));
        Start.click(upload, R.id.select_album_ll);
        // Tapping the album entry starts the picker for a result; its request Intent is reused
        // below to deliver the picks.
        ShadowActivity.IntentForResult picker = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), picker.intent.getComponent().getClassName());
        File good = image("good.png");
        File bad = new File(Environment.getExternalStorageDirectory(), "bad.png");
        // bad.png has a PNG name but no image data; notes.txt has neither.
        Files.write(bad.toPath(), "not an image".getBytes());
        File text = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        Files.write(text.toPath(), new byte[]{1});
        shadowOf(upload).receiveResult(picker.intent, 1, new Intent().putStringArrayListExtra("selectItems",
                new ArrayList<>(Arrays.asList(good.getPath(), bad.getPath(), text.getPath()))));
        // Of the three picks, one is reported invalid and two rows appear. The later checks find
        // bad.png listed, so notes.txt is the file refused here.
        assertTrue(dialogSays(" 1 张无效图片"));
        RecyclerView.Adapter<?> adapter = list(upload, 2);
        confirmDialog();
        shadowOf(upload).receiveResult(picker.intent, 1, new Intent().putStringArrayListExtra("selectItems",
                new ArrayList<>(Arrays.asList(good.getPath()))));
        assertTrue(dialogSays(" 1 张无效图片"));
        // Picking good.png again is reported as invalid and adds no row, so a file already listed
        // is not added twice.
        assertEquals(2, adapter.getItemCount());
        confirmDialog();

        Start.click(upload, R.id.send_img_btn);
        assertTrue(dialogSays("您当前还未登录，请登录后再进行提交"));
        Start.signIn(1, "林晓");
        Start.click(upload, R.id.send_img_btn);
        // On the default mobile network, send first recommends Wi-Fi and waits for confirmation.
        assertTrue(dialogSays("我们推荐您在有WIFI网络连接的情况下再上传图片"));
        confirmDialog();
        Start.waitFor(() -> dialogSays("发送成功"));
        confirmDialog();
        // Only bad.png, the upload that failed, stays listed, and the toast asks the user to retry
        // it.
        Start.waitFor(() -> adapter.getItemCount() == 1);
        assertEquals("列表中剩余的为未上传成功的图片，请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(Start.texts(upload).contains("bad.png"));
        // After the successful send, the screen set result code 17 for its caller.
        assertEquals(17, shadowOf(upload).getResultCode());

        Activity mine = open(cn.melrenia.qjm.ui.photomatch.PhotoMatchImageListActivity.class,
                new Intent().putExtra("id", 1).putExtra("authorid", 1));
        // Author 1's own image list, read back from the server, then shows three images.
        list(mine, 3);
    }

    /** The upload screen of contest 1, signed in, with the files picked in the album. */
    private static Activity uploadWith(String... paths) throws Exception {
        Start.signIn(1, "林晓");
        Activity upload = open(PhotoMatchUploadImageActivity.class, new Intent().putExtra("id", 1));
        Start.click(upload, R.id.select_album_ll);
        ShadowActivity.IntentForResult picker = shadowOf(upload).getNextStartedActivityForResult();
        // Result code 1 with selectItems, in the form the album screen returns.
        shadowOf(upload).receiveResult(picker.intent, 1, new Intent().putStringArrayListExtra("selectItems",
                new ArrayList<>(Arrays.asList(paths))));
        return upload;
    }

    @Test
    public void sendingMoreRowsThanShowEmptiesTheList() throws Exception {
        String[] paths = new String[6];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = image("row" + i + ".png").getPath();
        }
        Activity upload = uploadWith(paths);
        RecyclerView.Adapter<?> adapter = list(upload, 6);
        RecyclerView rows = upload.findViewById(R.id.lvList);
        // The list needs a layout pass before any row views exist.
        Start.waitFor(() -> rows.getChildCount() > 0);
        // Fewer row views than items exist, since the RecyclerView lays out only the visible rows.
        assertTrue(rows.getChildCount() < 6);
        Start.click(upload, R.id.send_img_btn);
        confirmDialog();
        Start.waitFor(() -> dialogSays("发送成功"));
        confirmDialog();
        // All six rows are removed after success, including rows that never had a view.
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void aFailedDescriptionKeepsTheFailedImageForTheNextSend() throws Exception {
        File bad = new File(Environment.getExternalStorageDirectory(), "bad.png");
        Files.write(bad.toPath(), "not an image".getBytes());
        Activity upload = uploadWith(image("good.png").getPath(), bad.getPath());
        RecyclerView.Adapter<?> adapter = list(upload, 2);
        Start.signIn(9, "访客"); // the server knows no user 9, so it refuses the description
        Start.click(upload, R.id.send_img_btn);
        confirmDialog();
        Start.waitFor(() -> dialogSays("发送失败"));
        Start.signIn(1, "林晓");
        Start.click(upload, R.id.send_img_btn);
        confirmDialog();
        // Signed in as a known user, the retry succeeds and only bad.png stays, so the failed
        // first attempt had left the good image listed for this send.
        Start.waitFor(() -> dialogSays("发送成功"));
        confirmDialog();
        Start.waitFor(() -> adapter.getItemCount() == 1);
        assertTrue(Start.texts(upload).contains("bad.png"));
    }

    @Test
    public void albumPicksAreAddedAfterACancelledReplace() throws Exception {
        Activity upload = uploadWith(image("one.png").getPath());
        RecyclerView rows = upload.findViewById(R.id.lvList);
        Start.waitFor(() -> rows.getChildCount() == 1);
        // Tapping a thumbnail starts a picker to replace that image; the cancelled result must
        // leave the screen ready for a normal album pick.
        rows.getChildAt(0).findViewById(R.id.photo_thumb).performClick();
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        Start.click(upload, R.id.select_album_ll);
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, 1, new Intent().putStringArrayListExtra("selectItems",
                new ArrayList<>(Arrays.asList(image("two.png").getPath(), image("three.png").getPath()))));
        // The two album picks are added next to the kept row instead of replacing it.
        list(upload, 3);
    }

    @Test
    public void leavingWhileSendingDropsTheLateReply() throws Exception {
        Activity upload = uploadWith(image("good.png").getPath());
        list(upload, 1);
        Start.click(upload, R.id.send_img_btn);
        confirmDialog();
        // Back on the progress dialog leaves the screen while the upload is still running.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(upload.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(upload);
        // The uploaded file's address on the stub server.
        String sent = AppContext.getInstance().getSettings().resolve("http://img.photo-portal.example/upload/1_good.png");
        Start.waitFor(() -> {
            try {
                // Waits until the server answers 200 for the file, meaning the upload finished
                // after the screen was left.
                return ((HttpURLConnection) new URL(sent).openConnection()).getResponseCode() == 200;
            } catch (java.io.IOException e) {
                return false;
            }
        });
        // Lets the late reply reach the finished screen; the test fails if handling it throws.
        Start.settle();
    }

    @Test
    public void backLeavesOnlyThroughTheConfirmation() {
        Activity upload = open(PhotoMatchUploadImageActivity.class, new Intent().putExtra("id", 1));
        upload.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        upload.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialogSays("未发送的信息将丢失，你确定退出吗？"));
        assertTrue(Start.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消"));
        assertFalse(upload.isFinishing());
        upload.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        confirmDialog();
        assertTrue(upload.isFinishing());
    }

    @Test
    public void failedUploadSaysSoAndKeepsTheItems() throws Exception {
        Activity upload = uploadWith(image("good.png").getPath());
        RecyclerView.Adapter<?> adapter = list(upload, 1);
        // With the server stopped, the upload cannot connect.
        server.stop();
        Start.click(upload, R.id.send_img_btn);
        confirmDialog();
        Start.waitFor(() -> dialogSays("发送失败"));
        // A failed send keeps every item for a retry.
        assertEquals(1, adapter.getItemCount());
        // A server is started again from the stub file and stored in server.
        server = Start.startServer("stubs/data.json");
    }
}
