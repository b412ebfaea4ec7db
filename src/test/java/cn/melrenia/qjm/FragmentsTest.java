/*
 * Robolectric tests of the search list fragment and the two web-page fragments, each added to a
 * bare FragmentActivity with its arguments. A further test checks that the tab icon transcoder
 * draws an SVG at the tab item size. Pull gestures are fed to the refresh layer as one down and
 * one up event. For the SVG test, the JVM's XML parser is swapped for a namespace-aware one so
 * AndroidSVG parses as it does on a device.
 */
package cn.melrenia.qjm;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.tab.icon.TabIconTransformation;

import cn.melrenia.qjm.ui.base.BottomBarWebViewFragment;
import cn.melrenia.qjm.ui.base.PullUpCloseWebViewFragment;
import cn.melrenia.qjm.ui.fragment.SearchFragment;
import cn.melrenia.qjm.util.CacheManager;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.resource.SimpleResource;
import com.caverock.androidsvg.SVG;

import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentsTest extends ServerTest {

    private static FragmentActivity host(Fragment fragment, Bundle arguments) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Set before the transaction, so they are present when the fragment is created.
        fragment.setArguments(arguments);
        // commitNow runs the transaction at once, so the fragment's views can be found as soon as
        // host returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    private static Bundle args(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    @Test
    public void searchListsTheMatchingPostsPageByPage() throws Exception {
        restartWith(data -> {
            JSONArray news = data.getJSONArray("news");
            // Copies news item 1 twenty-two times with ids 600 to 621 and titles containing the
            // keyword, giving 23 matches with the one already there.
            for (int i = 0; i < 22; i++) {
                news.put(new JSONObject(news.getJSONObject(1).toString()).put("id", 600 + i).put("title", "地铁新闻" + i));
            }
        });

        FragmentActivity host = host(new SearchFragment(), args("keywords", "地铁"));
        ListView list = host.findViewById(R.id.list);
        Start.waitFor(() -> list.getCount() == 20);
        // Selecting the last of the first 20 rows reaches the end of the list, which loads the
        // next page with the other 3.
        list.setSelection(19);
        Start.waitFor(() -> list.getCount() == 23);
        assertEquals("地铁五号线试运行", ((cn.melrenia.qjm.model.entity.base.ListItem) list.getItemAtPosition(0)).getTitle());
        CacheManager cache = new CacheManager(host);
        // Each page is cached under a key built from the keyword and the page index.
        assertFalse(cache.isCacheEmpty("searchlist_地铁_pageIndex_0"));
        assertFalse(cache.isCacheEmpty("searchlist_地铁_pageIndex_1"));

        FragmentActivity all = host(new SearchFragment(), new Bundle());
        ListView everything = all.findViewById(R.id.list);
        Start.waitFor(() -> everything.getCount() == 20);
        // Without keywords, the key uses nonkey in place of the keyword.
        assertFalse(cache.isCacheEmpty("searchlist_nonkey_pageIndex_0"));
    }

    @Test
    public void pullingTheSearchDownLoadsItAnewFromTheServer() throws Exception {
        FragmentActivity host = host(new SearchFragment(), args("keywords", "地铁"));
        ListView list = host.findViewById(R.id.list);
        Start.waitFor(() -> list.getCount() == 1);
        // The server data now holds a second match, which shows only if the pull loads from the
        // server again.
        restartWith(data -> data.getJSONArray("news").put(new JSONObject(data.getJSONArray("news").getJSONObject(1).toString())
                .put("id", 700).put("title", "地铁六号线开工")));
        View layer = host.findViewById(R.id.lvRefLayer);
        // A down at y 50 and an up at y 300 make a 250 px pull downward, which starts the refresh.
        layer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0));
        layer.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 300, 0));
        Start.waitFor(() -> list.getCount() == 2);
        assertEquals("地铁六号线开工", ((cn.melrenia.qjm.model.entity.base.ListItem) list.getItemAtPosition(1)).getTitle());
    }

    @Test
    public void bottomBarPageHidesItsToolbarWhenLoadingFails() throws Exception {
        FragmentActivity host = host(new BottomBarWebViewFragment(), args("url", "http://api.citynews.example/page/101"));
        WebView web = host.findViewById(R.id.webview);
        // The fragment loads the url resolved to the configured server, keeping its path.
        assertEquals(AppContext.getInstance().getSettings().getServer() + "/page/101", shadowOf(web).getLastLoadedUrl());
        // The WebView does not really load under Robolectric, so the test calls onPageFinished
        // itself.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, host.findViewById(R.id.bottom_toolbar).getVisibility());

        shadowOf(web).getWebViewClient().onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(shadowOf(web).getLastLoadedUrl()); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        }, null);
        assertEquals(View.INVISIBLE, host.findViewById(R.id.bottom_toolbar).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.load_error).getVisibility());
    }

    @Test
    public void pullingUpPastTheEndCallsTheBackListener() {
        PullUpCloseWebViewFragment page = new PullUpCloseWebViewFragment();
        // A one-element array, because the lambda can only capture effectively final variables.
        boolean[] back = {false};
        page.setBackListener(() -> back[0] = true);
        FragmentActivity host = host(page, args("url", "http://api.citynews.example/page/102"));
        View layer = host.findViewById(R.id.lvRefLayer);
        // The reverse of the refresh pull: down at y 300 and up at y 50, a 250 px pull upward.
        layer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        layer.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 50, 0));
        assertTrue(back[0]);
    }

    /**
     * The JVM's SAX parsers are not namespace aware by default, Android's are; AndroidSVG needs
     * element names as Android gives them.
     */
    public static class NamespaceAwareSaxFactory extends SAXParserFactory {
        /**
         * newDefaultInstance ignores the javax.xml.parsers.SAXParserFactory property, so the
         * delegate is the JDK's own factory and not this class again, which would recurse.
         */
        private final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();

        public NamespaceAwareSaxFactory() {
            factory.setNamespaceAware(true);
        }

        @Override
        public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
            return factory.newSAXParser();
        }

        @Override
        public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
            factory.setFeature(name, value);
        }

        @Override
        public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
            return factory.getFeature(name);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tabIconIsDrawnAtTheTabItemSizeKeepingTransparency() throws Exception {
        // SAXParserFactory.newInstance reads this property and returns the namespace-aware
        // factory; the property stays set for the rest of the JVM.
        System.setProperty("javax.xml.parsers.SAXParserFactory", NamespaceAwareSaxFactory.class.getName());
        // A 10 by 10 viewBox at 100% size with a red 4 by 4 square from 3 to 7, so the corners
        // stay empty and the centre is red at any scale.
        SVG svg = SVG.getFromString("<?xml version=\"1.0\"?><svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100%\" height=\"100%\" viewBox=\"0 0 10 10\">"
                + "<rect x=\"3\" y=\"3\" width=\"4\" height=\"4\" fill=\"#ff0000\"/></svg>");
        BitmapDrawable icon = new TabIconTransformation().transcode(new SimpleResource<>(svg), new Options()).get();
        Bitmap bitmap = icon.getBitmap();
        int width = AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.main_bottom_tabitem_img_width);
        assertEquals(width, bitmap.getWidth());
        // Pixel (0,0) lies outside the square; alpha 0 shows the background stayed transparent
        // instead of being filled.
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
        assertEquals(Color.RED, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }
}
