/*
 * Lists the recommendations for one request with pull to refresh and paging. onCreate reads the
 * request id and title, lets the base class set up, then builds the repository and starts loading.
 * requestPage runs each fetch on a new thread and posts the result to the handler made in
 * initData, where RecommendDataCallback and RecommendRefreshCallback update the lists and the
 * adapter. Tapping a row opens that recommendation's detail list.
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
import cn.melrenia.qjm.adapter.list.RecommendListAdapter;
import cn.melrenia.qjm.model.response.base.ApiResponse;
import cn.melrenia.qjm.model.entity.photomatch.PhotoMatchRecommendItem;
import cn.melrenia.qjm.util.Navigator;
import cn.melrenia.qjm.util.StringUtils;
import cn.melrenia.qjm.ui.base.BasePullRefreshActivity;
import cn.melrenia.qjm.ui.base.LoadAction;
import cn.melrenia.qjm.ui.photomatch.data.PhotoMatchRepository;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//推荐列表页面
public class PhotoMatchRecommendListActivity extends BasePullRefreshActivity<PhotoMatchRecommendItem, RecommendListAdapter<PhotoMatchRecommendItem>> {

    /**
     * Created in onCreate from the base class's appContext and used on the load thread.
     */
    private PhotoMatchRepository repository;
    @ViewInject(R.id.title)
    private TextView titleView;

    @Event(R.id.backView)
    private void backClick(View view){
        this.finish();
    }

    @Override
    protected void initConfig() {
        // Example: requestId 7 gives photomatch_recommend_7_index_0.
        cacheKey = "photomatch_recommend_" + requestId + "_index_0";
        LogUtil.e("cacheKey--------->"+cacheKey);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so requestId is set when the base class's setup runs; a
        // missing extra gives 0.
        requestId = getIntent().getIntExtra("id", 0);
        String windowTitle = getIntent().getStringExtra("windowtitle");

        setContentView(R.layout.photomatch_recommend_main);
        super.onCreate(savedInstanceState);
        // 视图注入后才能设置标题
        if (!StringUtils.isEmpty(windowTitle)) {
            titleView.setText(windowTitle);
        }
        // Created after super.onCreate, which supplies appContext, and before scrollToTopOrLoad
        // starts the first load.
        repository = new PhotoMatchRepository(this.appContext);
        scrollToTopOrLoad();
    }



    @Override
    protected void initData() {
        // Built once; later calls keep the existing handler.
        if (handler == null) {
            RequestCallback callback =
                    new RecommendRefreshCallback(PhotoMatchRecommendListActivity.this);
            DataSink dataSink = new RecommendDataCallback(PhotoMatchRecommendListActivity.this);
            handler = createHandler(callback, dataSink);
        }
    }
    @Override
    protected void initViews() {
        super.initViews();
        // Unlike the detail screen, this adapter takes no cache key.
        adapter = new RecommendListAdapter<>();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new DataAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the row position; a missing tag or item is ignored.
                Object tag = v.getTag();
                if (tag == null) {
                    return;
                }
                PhotoMatchRecommendItem vo = adapter.getItem((int) tag);
                if (vo == null) {
                    return;
                }
                // Passes the request id and the tapped item's id and title on to the detail
                // screen.
                Navigator.openRecommendDetail(PhotoMatchRecommendListActivity.this, requestId, vo.getId(), vo.getTitle(), 0);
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
                // Refresh and load-more both ask the repository for a refresh; other actions pass
                // false.
                boolean isRefresh = action == LoadAction.ACTION_REFRESH || action == LoadAction.ACTION_LOADMORE;
                try {
                    ApiResponse response = repository.fetchRecommendList(cacheKey,requestId, page, getPageSize(),isRefresh);
                    // what carries the response code, or -1 when ApiException is thrown; arg1
                    // carries the action's ordinal for the handler.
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
