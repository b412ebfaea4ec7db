/*
 * Robolectric tests of the VideoVod player screen that read its VideoView through the
 * ShadowVideoView, without a content server. start builds and sets up the activity with the URL as
 * its "url" extra. The tests check the URI given to the view and the state after lifecycle steps
 * and the back key. They also check that an empty URL only shows an error.
 */
package cn.melrenia.qjm;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.VideoView;

import cn.melrenia.qjm.ui.VideoVod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoVodTest {
    private ActivityController<VideoVod> start(String url) {
        Intent intent = new Intent(AppContext.getInstance(), VideoVod.class).putExtra("url", url);
        return Robolectric.buildActivity(VideoVod.class, intent).setup();
    }

    @Test
    public void playsTheUrlKeepsThePositionAndBackStops() {
        ActivityController<VideoVod> controller = start("http://127.0.0.1:1/v.mp4");
        VideoView view = controller.get().findViewById(R.id.videoView);
        ShadowVideoView video = shadowOf(view);
        assertEquals("http://127.0.0.1:1/v.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // A dialog is showing right after setup.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        view.seekTo(5000);
        controller.pause().stop();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        // Seeking to 0 while stopped checks that the screen itself puts back the saved position
        // when it resumes.
        view.seekTo(0);
        controller.restart().resume();
        // The 5000 ms position from before pause and stop is back after restart and resume.
        assertEquals(5000, view.getCurrentPosition());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back stops playback and finishes the screen.
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void emptyUrlShowsTheErrorAndSetsNothingUp() {
        VideoVod activity = start("").get();
        assertEquals("系统错误，无效的打开地址", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // With an empty URL, no dialog is shown and no prepared listener is set on the view.
        assertNull(shadowOf((VideoView) activity.findViewById(R.id.videoView)).getOnPreparedListener());
    }
}
