/*
 * Shows one news article. onCreate reads the article id, catalog and update date from the intent,
 * configures the WebView and starts a load. loadNews fetches a NewsModel from ContentService on a
 * background thread, stores it in the shared newsModel field and posts a status code to a Handler,
 * which fills the title, source and date views and renders the article HTML on the UI thread. Page
 * scripts can call back through a JavaScript bridge named call_native to open app URIs or images.
 * A double tap toggles fullscreen, and the menu key opens the same popup as the header button,
 * whose single item forces a reload.
 */
package cn.melrenia.qjm.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melrenia.qjm.AppException;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.bean.model.NewsModel;
import cn.melrenia.qjm.bean.uri.AppUri;
import cn.melrenia.qjm.util.CommonUtil;
import cn.melrenia.qjm.util.StringUtils;
import cn.melrenia.qjm.ui.service.ContentService;
import cn.melrenia.qjm.ui.base.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class NewsDetail extends BaseActivity {
    @ViewInject(R.id.news_detail_header)
    private RelativeLayout headerLayout;
    // 新闻分类
    @ViewInject(R.id.news_detail_catlogName)
    private TextView catalogName;
    @ViewInject(R.id.news_detail_title)
    private TextView titleView;
    @ViewInject(R.id.news_detail_from)
    private TextView fromView;
    @ViewInject(R.id.news_detail_date)
    private TextView dateView;
    @ViewInject(R.id.news_detail_webview)
    private WebView webView;// 内容
    /**
     * Created in initHandler on the UI thread, so its messages are handled there; the loader
     * thread reads it, so it must be assigned before loadNews starts.
     */
    private Handler handler;
    /**
     * Written by the loader thread and read by the handler and the JavaScript bridge; null until a
     * load returns a model.
     */
    private NewsModel newsModel;

    private int newsId;
    private int catalog;
    private ContentService newsService;
    @ViewInject(R.id.news_detail_pop)
    private ImageView popButton;

    private GestureDetector gestureDetector;
    /**
     * Flipped on every double tap; it starts false, so the first double tap enters fullscreen.
     */
    private boolean fullscreen;

    @ViewInject(R.id.news_content)
    private LinearLayout contentLayout;
    /**
     * Intent extra updatedate, null when absent; forwarded unchanged to every getNews call.
     */
    private String updateDate;

    @Event(R.id.news_detail_home)
    private void homeonClick(View view) {
        finish();
    }

    // 初始化并加载数据
    private void initHandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // The handler reads the newsModel field directly and ignores msg.obj; code 1 means
                // a model with a positive count.
                if (msg.what == 1) {
                    titleView.setText(newsModel.getTitle());
                    fromView.setText(newsModel.getFrom());
                    dateView.setText("发布时间：" + StringUtils.formatDate(newsModel.getDate()));
                    catalogName.setText(newsModel.getTitle());
                    String html = newsModel.getContent();
                    // The client is set before loadDataWithBaseURL so it is already in place for
                    // this load.
                    webView.setWebViewClient(CommonUtil.getWebViewClient());
                    // Renders the HTML string with no base URL, declared as text/html in utf-8.
                    webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                    setLoadingState(2);
                } else if (msg.what == 0) {
                    setLoadingState(3);
                } else if (msg.what == -1) {
                    setLoadingState(3);
                }
            }
        };

        // The first load passes refresh false; only the popup's refresh item passes true.
        this.loadNews(newsId, false, updateDate);
    }

    private void initSettings() {

        // Must run before initHandler, which loads at once with these values; a missing int extra
        // becomes 0 and a missing date becomes null.
        this.newsId = getIntent().getIntExtra("news_id", 0);
        this.catalog = getIntent().getIntExtra("catalog", 0);
        this.updateDate = getIntent().getStringExtra("updatedate");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDefaultFontSize(18);
        // Page scripts reach the JsInterface methods as call_native.methodName(...).
        webView.addJavascriptInterface(new JsInterface(), "call_native");
    }
    /**
     * The WebView calls these methods on a background thread, not on the UI thread.
     */
    public class JsInterface {

        @JavascriptInterface
        public void openActivityByURI(String url) {
            // A URL that AppUri.parse rejects is logged and ignored; a parsed one is opened on the
            // UI thread through runOnUiThread.
            try {
                final AppUri appUri = AppUri.parse(url);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtil.openUri(NewsDetail.this ,appUri,null);
                    }
                });
            } catch (AppException e) {
                e.printStackTrace();
            }

        }
        @JavascriptInterface
        public void openImage(String url) {
            CommonUtil.showImage(NewsDetail.this,
                    newsModel.getTitle(),
                    url,
                    newsModel.getFrom(),
                    newsModel.getAuthor(),
                    newsModel.getSummary());
        }
        @JavascriptInterface
        public void openImageGroup() {
            // Takes the first img tag with a double-quoted src; for example, <p><img class="c"
            // src="a.jpg"></p> gives a.jpg. With no match, nothing opens.
            Matcher image = Pattern.compile("<img[^>]+src=\"([^\"]+)\"").matcher(newsModel.getContent());
            if (image.find()) openImage(image.group(1));
        }
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The flag is flipped first and the new state then applied: false restores the
                // header and the window flags, true hides them.
                fullscreen = !fullscreen;

                if (!fullscreen) {
                    WindowManager.LayoutParams attributes = getWindow().getAttributes();
                    // Clears only the fullscreen bit and keeps the other window flags.
                    attributes.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().setAttributes(attributes);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    headerLayout.setVisibility(View.VISIBLE);
                } else {
                    WindowManager.LayoutParams attributes = getWindow().getAttributes();
                    attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    getWindow().setAttributes(attributes);
                    // Lets the window lay out beyond the screen bounds while in fullscreen.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    headerLayout.setVisibility(View.GONE);
                }
                return true;
            }
        });
    }

    /**
     * State 1 (loading) hides the content and leaves the pop button as it was. State 2 (loaded)
     * shows both. State 3 (failed) hides the content but shows the pop button. Any other value
     * changes nothing.
     */
    private void setLoadingState(int state) {
        switch (state) {

            case 1:
                contentLayout.setVisibility(View.GONE);
                break;
            case 2:
                contentLayout.setVisibility(View.VISIBLE);
                popButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                contentLayout.setVisibility(View.GONE);
                popButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the detector first; its result is ignored, so the WebView and the
        // other views still receive the event.
        this.gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    protected void loadNews(final int id, final boolean refresh, final String updateDate) {
        // Each call starts its own thread with no cancellation, so overlapping loads each
        // overwrite newsModel and post their own message.
        setLoadingState(1);
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    newsModel = newsService.getNews(id, refresh, catalog, updateDate);
                    // 1 when a model with a positive count came back, 0 when it is null or empty.
                    msg.what = newsModel != null && newsModel.getCount() > 0 ? 1 : 0;
                    msg.obj = newsModel != null ? newsModel.getData() : null;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                // sendMessage hands the result to the UI thread, where the handler updates the
                // views.
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are injected right after the layout is set, so the @ViewInject fields exist before
        // initSettings uses webView.
        setContentView(R.layout.news_detail);
        x.view().inject(this);
        super.onCreate(savedInstanceState);
        // The service must exist before initHandler starts the first load, and initSettings must
        // run before that load for newsId and updateDate.
        this.newsService = new ContentService();
        initSettings();
        initHandler();
        initGestureDetector();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Goes through the pop button's @Event handler, so the same popup appears as when the
            // button is tapped.
            popButton.performClick();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && super.isLastActivity()) {
            super.exitActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        // onStop already runs on the UI thread, so runOnUiThread runs this at once; it calls the
        // page's audioStop function.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:audioStop();");
            }
        });
        super.onStop();
    }

    @Event(R.id.news_detail_pop)
    private void showPop(View view) {
        PopupMenu menu = new PopupMenu(this, view);
        // The only menu item reloads the same article with refresh true.
        menu.getMenu().add("刷新").setOnMenuItemClickListener(item -> { loadNews(newsId, true, updateDate); return true; });
        menu.show();
    }
}
