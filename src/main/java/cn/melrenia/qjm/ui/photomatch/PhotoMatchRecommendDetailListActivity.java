/*
 * Shows the images of one recommendation as a pull-to-refresh list. onCreate reads the request
 * from the intent, lets the base class set up, builds the repository and starts the first load.
 * requestPage fetches each page on a new thread and posts the result as a Message to the handler
 * made in initData, where DetailDataCallback fills the lists and DetailRefreshCallback moves them
 * into the adapter. Tapping a row opens that photo, and the floating button opens a web page and
 * closes this screen.
 */
package cn.melrenia.qjm.ui.photomatch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.melrenia.qjm.ApiException;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.base.DataAdapter;
import cn.melrenia.qjm.adapter.list.CachedListAdapter;
import cn.melrenia.qjm.model.response.base.ApiResponse;
import cn.melrenia.qjm.model.entity.photomatch.ImageListItem;
import cn.melrenia.qjm.util.Navigator;
import cn.melrenia.qjm.util.StringUtils;
import cn.melrenia.qjm.ui.base.BasePullRefreshActivity;
import cn.melrenia.qjm.ui.base.LoadAction;
import cn.melrenia.qjm.ui.photomatch.data.PhotoMatchRepository;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//推荐详情页面
public class PhotoMatchRecommendDetailListActivity extends BasePullRefreshActivity<ImageListItem, CachedListAdapter<ImageListItem>> {
    /**
     * Read from the typeid extra, 0 when absent; part of cacheKey and passed to every detail
     * fetch.
     */
    private int typeId = 0;
    private String windowTitle;
    /**
     * 1, the default when the extra is missing, shows the floating button after each successful
     * load; any other value hides it.
     */
    int showUploadImageButton;
    protected PhotoMatchRepository repository;

    @ViewInject(R.id.news_detail_catlogName)
    protected TextView catlogNameView;

    @ViewInject(R.id.fab)
    protected FloatingActionButton fab;

    /**
     * Clicking opens a fixed web page through Navigator and then finishes this activity, so going
     * back does not return here.
     */
    private void setupFab() {
        fab.setOnClickListener(new View.OnClickListener() {
            // 添加点击事件
            @Override
            public void onClick(View v) {
                String url = "http://api.citynews.example/index.php?namespace=x_event_photography_list";
                Navigator.openUrl(PhotoMatchRecommendDetailListActivity.this, url);
                PhotoMatchRecommendDetailListActivity.this.finish();
            }
        });
    }


    @Event(R.id.backView)
    private void backClick(View view){
        this.finish();
    }

    // 我的
    @Event(R.id.btn_UserInfo)
    private void btn_UserInfoOnClick(View v)
    {
        Navigator.openUserInfo(this);
    }

    @Override
    protected void initConfig() {
        // Example: requestId 5 and typeId 3 give photomatch_recommend_detail_list_5_aid_3_index_0,
        // so each recommendation and type gets its own cache entry.
        cacheKey = "photomatch_recommend_detail_list_" + requestId
                + "_aid_"+typeId+"_index_0";
        LogUtil.e("cacheKey--------------------->"+cacheKey);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so requestId, typeId and windowTitle are already
        // set when the base class's setup runs.
        typeId = getIntent().getIntExtra("typeid", 0);
        requestId = getIntent().getIntExtra("id", 0);
        windowTitle = getIntent().getStringExtra("windowtitle");
        showUploadImageButton = getIntent().getIntExtra("showuploadimgbutton", 1);

        setContentView(R.layout.photomatch_recommend_detail_image_list_main);
        super.onCreate(savedInstanceState);
        // Built after super.onCreate because it takes the base class's appContext. It must
        // exist before scrollToTopOrLoad, since the load thread calls it.
        repository = new PhotoMatchRepository(appContext);
        setupFab();
        scrollToTopOrLoad();
    }



    @Override
    protected void initData() {
        // The handler and its two callbacks are built only once, so a repeated initData keeps the
        // first pair.
        if (handler == null) {
            // 加载结果的回调
            RequestCallback callback =
                    new DetailRefreshCallback(PhotoMatchRecommendDetailListActivity.this);
            // 数据封装的实现
            DataSink dataSink = new DetailDataCallback(PhotoMatchRecommendDetailListActivity.this);
            handler = createHandler(callback, dataSink);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        catlogNameView.setText(StringUtils.isEmpty(windowTitle) ? "" : windowTitle);
        // The adapter is keyed by cacheKey, so initConfig must have set it before this line.
        adapter = new CachedListAdapter<>(cacheKey);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new DataAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                // The tag holds the row position; rows without a tag, or positions with no item,
                // are ignored.
                if (tag == null) {
                    return;
                }
                ImageListItem vo = adapter.getItem((int) tag);
                if (vo == null) {
                    return;
                }
                Navigator.openPhotoDetail(PhotoMatchRecommendDetailListActivity.this, requestId, vo.getMatchItem().getId());
            }
        });
    }



    @Override
    public void requestPage(final int page,
                            final Handler messageHandler,
                            final LoadAction action) {
        super.requestPage(page, messageHandler, action);
        loadThread = new Thread() {
            @Override
            public void run() {
                final Message msg = new Message();
                // Both refresh and load-more ask the repository for a refresh; any other action
                // passes false.
                boolean isRefresh = action == LoadAction.ACTION_REFRESH || action == LoadAction.ACTION_LOADMORE;
                try {
                    ApiResponse response = repository.fetchDetailList(cacheKey,requestId, typeId, page, getPageSize(),isRefresh);
                    // what carries the response code, or -1 when ApiException is thrown, and arg1
                    // the action's ordinal, so the handler can tell result and action apart.
                    msg.what = response.getCode();
                    msg.obj = response;
                } catch (ApiException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                msg.arg1 = action.ordinal();
                messageHandler.sendMessage(msg);
            }
        };
        loadThread.start();
    }

}
