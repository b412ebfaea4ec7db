/*
 * Test helpers, plus a runnable test that shows one app screen under Robolectric against the local
 * content server. startServer and signIn prepare the app state through AppContext. waitFor and
 * settle advance the main looper in step with real time so that background loads can post their
 * results. texts, dialogTexts and clickText walk the view tree depth first. The start test reads
 * the screen, data, user and extras properties, builds an activity or a fragment inside a plain
 * FragmentActivity and stores it in current. It then settles, prints what is shown and draws the
 * screen to a PNG; settle reads current, so it follows the build.
 */
package cn.melrenia.qjm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.melrenia.qjm.ui.base.PullUpCloseWebViewFragment;

import standin.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs one screen on the stand-in server, prints the texts it shows and writes
 * target/screen.png. Run by the README's start command:
 * mvn test -Dtest=Start -Dscreen=ui.VideoVod -Dextras="url=http://..." [-Ddata=stubs/data.json] [-Duser=ID]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /** Starts the stand-in server with the data file and points the app's server setting at it. */
    public static ContentServer startServer(String dataFile) throws Exception {
        ContentServer server = new ContentServer(dataFile);
        // server.start() returns the address that becomes the app's server setting; the app's
        // requests and the {server} substitution in start both read it from there.
        AppContext.getInstance().getSettings().setServer(server.start());
        return server;
    }

    /** Stores the signed-in user as the app's session holds it. */
    public static void signIn(int userId, String name) {
        // commit writes synchronously, so a screen opened right after sees the session.
        AppContext.getInstance().getSharedPreferences("session", 0).edit()
                .putInt("userId", userId).putString("userName", name).commit();
    }

    /** Extras as key=value pairs split by ';'; whole numbers become ints; {server} is the server address. */
    static Bundle parseExtras(String extras) {
        Bundle bundle = new Bundle();
        // Null or empty extras give an empty bundle.
        if (extras == null || extras.isEmpty()) {
            return bundle;
        }
        for (String pair : extras.split(";")) {
            // Every pair must contain '=', because indexOf returns -1 without one and the
            // substring then throws; the split uses the first '=', so "title=a=b" gives key title
            // and value "a=b".
            int eq = pair.indexOf('=');
            // Only the key is trimmed; the value keeps its spaces.
            String key = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1);
            // At most nine digits with an optional minus always fit an int, so "-5" becomes int -5
            // and "007" becomes int 7, while a ten-digit value stays a string.
            if (value.matches("-?\\d{1,9}")) {
                bundle.putInt(key, Integer.parseInt(value));
            } else {
                bundle.putString(key, value);
            }
        }
        return bundle;
    }

    /** Runs the main looper until background loads have settled. */
    public static void settle() throws InterruptedException {
        String last = null;
        int stable = 0;
        // Up to 150 rounds of 100 ms, about 15 seconds; the loop ends early once the shown text
        // has stayed the same for 8 rounds in a row.
        for (int i = 0; i < 150 && stable < 8; i++) {
            // The sleep gives background threads real time, and idleFor moves the looper clock by
            // the same amount so posted callbacks and delays run.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            String now = String.join("\n", texts(current));
            stable = now.equals(last) ? stable + 1 : 0;
            last = now;
        }
    }

    /**
     * Set by start to the screen being shown; while it is null, texts returns nothing and settle
     * ends after nine rounds of unchanged empty text.
     */
    static Activity current;

    /** Runs the main looper, its clock going with real time, until the condition holds; fails after 10 seconds. */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms, each sleeping and then idling the looper so results from
        // other threads get handled.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        // The condition is checked once more after the loop, so it still passes if it became true
        // in the last round.
        org.junit.Assert.assertTrue("timed out", condition.getAsBoolean());
    }

    /** Clicks the view; first waits out xUtils' 300 ms guard against quick repeated @Event clicks. */
    public static void click(Activity activity, int id) throws InterruptedException {
        // 310 ms stays just above the 300 ms guard, even when the same button was clicked in the
        // test just before.
        Thread.sleep(310);
        activity.findViewById(id).performClick();
    }

    /** Clicks the first shown view under root whose text is the given one. */
    public static boolean clickText(View root, String text) {
        // A match that performClick reports as unhandled returns false, and the search then goes
        // on to the later siblings.
        if (root.isShown() && root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The texts of the visible TextViews, in view order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        // A null activity yields an empty list.
        if (activity != null) {
            collect(activity.getWindow().getDecorView(), out);
        }
        return out;
    }

    /** The texts of the latest dialog while it shows, else none. */
    public static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is read, and only while it is showing.
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        // A WebView is listed by its URL in brackets, because it has no text of its own.
        if (view instanceof android.webkit.WebView && ((android.webkit.WebView) view).getUrl() != null) {
            out.add("[page " + ((android.webkit.WebView) view).getUrl() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "");
        String data = System.getProperty("data", "");
        // The user is signed in before the screen is built, so the screen reads the session when
        // it starts.
        if (!System.getProperty("user", "").isEmpty()) {
            signIn(Integer.parseInt(System.getProperty("user")), "");
        }
        ContentServer server = startServer(data.isEmpty() ? "stubs/data.json" : data);
        String name = screen.isEmpty() ? "ui.photomatch.PhotoMatchActivity" : screen;
        // A name without the cn. prefix is taken as relative to the app package: "ui.VideoVod"
        // becomes cn.melrenia.qjm.ui.VideoVod.
        Class<?> type = Class.forName(name.startsWith("cn.") ? name : "cn.melrenia.qjm." + name);
        // {server} is replaced after startServer has stored the address, so the extras can point
        // at the running server.
        Bundle extras = parseExtras(System.getProperty("extras", "")
                .replace("{server}", AppContext.getInstance().getSettings().getServer()));
        if (Fragment.class.isAssignableFrom(type)) {
            ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
            Fragment fragment = (Fragment) type.getDeclaredConstructor().newInstance();
            fragment.setArguments(extras);
            if (fragment instanceof PullUpCloseWebViewFragment) {
                // As PullUpCloseBaseWebViewActivity would: pulling up past the end closes the page.
                ((PullUpCloseWebViewFragment) fragment).setBackListener(host.get()::finish);
            }
            // commitNow attaches the fragment at once, so its views exist before settle reads
            // them.
            host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            current = host.get();
        } else {
            Intent intent = new Intent(AppContext.getInstance(), type).putExtras(extras);
            // Anything that is not a Fragment is built as an activity with the extras in its
            // intent.
            current = Robolectric.buildActivity((Class<? extends Activity>) type, intent).setup().get();
        }
        settle();
        System.out.println("=== " + type.getName() + " " + extras);
        for (String text : texts(current)) {
            System.out.println("| " + text.replace("\n", "\n| "));
        }
        if (!dialogTexts().isEmpty()) {
            System.out.println("=== dialog");
            dialogTexts().forEach(t -> System.out.println("| " + t));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("=== toast: " + ShadowToast.getTextOfLatestToast());
        }
        View root = current.getWindow().getDecorView();
        // Width and height are kept at least 1 because Bitmap.createBitmap rejects zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist for the file to open.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== wrote target/screen.png");
        server.stop();
    }
}
