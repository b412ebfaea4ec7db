/*
 * Shows one video article: title, source, date, an optional thumbnail and the HTML description in
 * a WebView, plus a play button. onCreate sets appContext, reads the intent extras, computes the
 * thumbnail width and starts fetchVideo. fetchVideo loads a VideoModel from ContentService on a
 * background thread into the shared videoModel field and posts a status code to a UI-thread
 * Handler, which fills the views or shows a toast on failure. Playback checks connectivity first
 * and asks for confirmation when not on Wi-Fi. A double tap toggles fullscreen, and the popup menu
 * forces a reload.
 */
package cn.melrenia.qjm.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.AppException;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.bean.model.VideoModel;
import cn.melrenia.qjm.util.CommonUtil;
import cn.melrenia.qjm.util.DensityUtil;
import cn.melrenia.qjm.util.DialogUtils;
import cn.melrenia.qjm.util.NetworkUtil;
import cn.melrenia.qjm.util.ScreenUtil;
import cn.melrenia.qjm.util.StringUtils;
import cn.melrenia.qjm.util.UrlUtil;
import cn.melrenia.qjm.ui.service.ContentService;
import cn.melrenia.qjm.ui.base.BaseActivity;

import com.bumptech.glide.Glide;

import np.com.bsubash.awesomedialoglibrary.AwesomeDialog;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VideoDetail extends BaseActivity {
    @ViewInject(R.id.news_detail_header)
    private RelativeLayout headerLayout;
    // 新闻分类
    @ViewInject(R.id.news_detail_catlogName)
    private TextView catalogName;
    @ViewInject(R.id.video_detail_scrollview)
    private ScrollView scrollView;// 内容
    @ViewInject(R.id.video_detail_title)
    private TextView titleView;
    @ViewInject(R.id.video_detail_from)
    private TextView fromView;
    @ViewInject(R.id.video_detail_date)
    private TextView dateView;
    @ViewInject(R.id.video_detail_webview)
    private WebView webView;// 内容
    @ViewInject(R.id.videoImage)
    private ImageView videoImage;
    private Handler handler;
    /**
     * Set by the loader thread and read by the handler and the play button; null until a load
     * returns a model.
     */
    private VideoModel videoModel;

    private int newsId;
    private int catalog;
    private ContentService videoService;
    @ViewInject(R.id.news_detail_pop)
    private ImageView popButton;

    private GestureDetector gestureDetector;
    private boolean fullscreen;

    @ViewInject(R.id.video_content)
    private LinearLayout contentLayout;
    private String updateDate;
    /**
     * Screen width minus 40dp, computed once in initSettings and sent as the thumbnail width.
     */
    private int screenWidth;
    /**
     * Assigned in onCreate before initSettings, which needs it for dp2px.
     */
    private AppContext appContext;

    /**
     * Both the header home button and the back button close the activity.
     */
    @Event({R.id.news_detail_home, R.id.video_detail_back})
    private void homeonClick(View view) {
        finish();
    }

    /**
     * Does nothing when the thumbnail is empty, leaving the image view's visibility as it was.
     */
    private void setThumbnail() {
        if (!StringUtils.isEmpty(videoModel.getThumbnail())) {
            // The thumbnail is appended twice, raw as url and encoded as fn, with the computed
            // screenWidth as the width.
            String url = "http://thumb.media.example/show.do?url=" + videoModel.getThumbnail() + "&width=" + screenWidth + "&height=0&fn=" + UrlUtil.encodeUrl(videoModel.getThumbnail());
            // The built URL still goes through the settings' resolve before Glide loads it.
            Glide.with(this).load(appContext.getSettings().resolve(url)).into(videoImage);
            videoImage.setVisibility(View.VISIBLE);
        }
    }

    // 初始化并加载数据
    private void initHandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // The thumbnail is set first, then the texts and the HTML; all of them read
                    // videoModel, not msg.obj.
                    setThumbnail();
                    titleView.setText(videoModel.getTitle());
                    fromView.setText(videoModel.getFrom());
                    dateView.setText("发布时间：" + StringUtils.formatDate(videoModel.getDate()));
                    catalogName.setText(videoModel.getTitle());
                    String html = videoModel.getContent();
                    webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                    webView.setWebViewClient(CommonUtil.getWebViewClient());
                    setLoadingState(2);
                    // Scrolls back to the top so a reload does not keep the old scroll position.
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                } else if (msg.what == 0) {
                    setLoadingState(3);
                    CommonUtil.showToast(VideoDetail.this,R.string.msg_load_is_null);
                } else if (msg.what == -1 && msg.obj != null) {
                    setLoadingState(3);
                    CommonUtil.showToast(VideoDetail.this,R.string.msg_load_is_null);
                }
            }
        };
        // The first load passes refresh false; refreshOnClick passes true.
        this.fetchVideo(newsId, false, updateDate);
    }

    private void initSettings() {
        this.newsId = getIntent().getIntExtra("news_id", 0);
        this.catalog = getIntent().getIntExtra("catalog", 0);
        this.updateDate = getIntent().getStringExtra("updatedate");
        // 设置WebView属性，
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDefaultFontSize(18);
        //计算图片宽度
        screenWidth = ScreenUtil.getScreenWidth();
        // For example, if the screen is 1080 px wide and dp2px turns 40dp into 120 px, screenWidth
        // becomes 960.
        screenWidth = screenWidth - DensityUtil.dp2px(appContext, 40.0F);
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                fullscreen = !fullscreen;

                if (!fullscreen) {
                    WindowManager.LayoutParams attributes = getWindow().getAttributes();
                    // Removes only the fullscreen bit from the current attributes, then writes
                    // them back.
                    attributes.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().setAttributes(attributes);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    headerLayout.setVisibility(View.VISIBLE);
                } else {
                    WindowManager.LayoutParams attributes = getWindow().getAttributes();
                    attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    getWindow().setAttributes(attributes);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    headerLayout.setVisibility(View.GONE);
                }
                return true;
            }
        });
    }

    /**
     * 控制界面状态的一个方法
     */
    private void setLoadingState(int state) {
        // State 1 hides both the content and the pop button while loading. State 2 shows both.
        // State 3 hides the content but shows the pop button so a retry is possible. Any other
        // value does nothing.
        switch (state) {

            case 1:
                contentLayout.setVisibility(View.GONE);
                popButton.setVisibility(View.GONE);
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
        // Feeds every touch to the detector for double taps, then dispatches normally whatever the
        // detector returns.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    protected void fetchVideo(final int id, final boolean refresh, final String updateDate) {
        // Each call runs on a new thread and overwrites videoModel when it finishes.
        setLoadingState(1);
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    videoModel = videoService.getVideo(id, refresh, catalog, updateDate);
                    // 1 for a model with a positive count, 0 for null or a count of 0, and -1 on
                    // the AppException below.
                    msg.what = videoModel != null && videoModel.getCount() > 0 ? 1 : 0;
                    msg.obj = videoModel != null ? videoModel.getData() : null;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.video_detail);
        x.view().inject(this);
        super.onCreate(savedInstanceState);
        // The application object is cast to AppContext; initSettings relies on this being set
        // first.
        appContext = (AppContext) getApplication();
        this.videoService = new ContentService();
        initSettings();
        initHandler();
        initGestureDetector();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key opens the refresh popup as if the header button were tapped.
            popButton.performClick();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && super.isLastActivity()) {
            super.exitActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Event(R.id.news_detail_pop)
    private void showPop(View view) {
        PopupMenu menu = new PopupMenu(this, view);
        // Delegates to refreshOnClick, which reloads with refresh true.
        menu.getMenu().add("刷新").setOnMenuItemClickListener(item -> { refreshOnClick(view); return true; });
        menu.show();
    }

    @Event(R.id.video_detail_btn_play)
    private void btn_playOnClick(View v) {
        // The checks run in order. A missing URL shows a dialog that closes after 3000 ms, no
        // network shows a toast, a non-Wi-Fi network asks for confirmation, and Wi-Fi plays at
        // once.
        if (StringUtils.isEmpty(videoModel.getVideoUrl())) {
            DialogUtils.createAutoCloseDialog(VideoDetail.this, "", "该视频不存在或者无法读取", 3000).show();
            return;
        }
        //首先判断是否联网
        if (!appContext.isNetworkConnected()) {
            CommonUtil.showToast(VideoDetail.this, R.string.network_not_connected);
        } else if (NetworkUtil.getNetworkType(VideoDetail.this) != NetworkUtil.NetworkType.WIFI) {
            DialogUtils.createConfirmDialog(VideoDetail.this, "",
                    "您正在使用手机数据流量，观看视频将消耗数据流量，确认观看吗？",
                    new AwesomeDialog.ButtonAction() {
                        @Override
                        public void onClick(AwesomeDialog dialog) {
                            // The dialog is dismissed before playback starts; the cancel button
                            // only dismisses.
                            dialog.dismiss();
                            CommonUtil.playVideo(VideoDetail.this, videoModel);
                        }
                    },
                    new AwesomeDialog.ButtonAction() {
                        @Override
                        public void onClick(AwesomeDialog dialog) {
                            dialog.dismiss();
                        }
                    }
            ).show();
        } else {
            CommonUtil.playVideo(VideoDetail.this, videoModel);
        }
    }

    /**
     * Reloads the same id and update date with refresh true; setLoadingState hides the content
     * until the result arrives.
     */
    public void refreshOnClick(View v) {
        this.fetchVideo(newsId, true, updateDate);
    }
}
