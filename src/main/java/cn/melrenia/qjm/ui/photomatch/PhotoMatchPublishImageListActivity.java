/*
 * Shows a paged, pull-to-refresh list of images for one contest and one event type, both taken
 * from the intent, under a title that is also passed in. Each requestPage starts a thread that
 * asks PhotoMatchRepository for a page and posts it as a Message to the handler built in initData.
 * ResultHandler stores the page in items or backupItems, and RefreshCallback moves those lists
 * into the CachedListAdapter.
 */
package cn.melrenia.qjm.ui.photomatch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.melrenia.qjm.ApiException;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.list.CachedListAdapter;
import cn.melrenia.qjm.model.response.base.ApiResponse;
import cn.melrenia.qjm.model.entity.photomatch.ImageListItem;
import cn.melrenia.qjm.model.entity.photomatch.ImageListResult;
import cn.melrenia.qjm.util.Navigator;
import cn.melrenia.qjm.ui.base.BasePullRefreshActivity;
import cn.melrenia.qjm.ui.base.LoadAction;
import cn.melrenia.qjm.ui.photomatch.data.PhotoMatchRepository;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class PhotoMatchPublishImageListActivity extends BasePullRefreshActivity<ImageListItem, CachedListAdapter<ImageListItem>> {
    @ViewInject(R.id.news_detail_catlogName)
	private TextView titleView;
    
    public String title;
    
	@Event(R.id.top_btn_back)
    private void backClick(View v){
        finish();
    }
    
    @Event(R.id.top_notice_userinfo)
    private void btn_UserInfoOnClick(View v) {
        Navigator.openUserInfo(this);
    }
    
    private PhotoMatchRepository repository;
    
    /**
     * Defaults to 0 and is replaced by the "eventtypeid" extra in onCreate before any load.
     */
    private int eventTypeId = 0;
    
    @Override
    protected void initConfig() {
        // Example: id 3 and event type 2 give "photomatch_publish_3_imagelist_typeid_2_index_0", a
        // key kept apart from the plain publish list's "photomatch_publish_3_index_0".
        cacheKey = "photomatch_publish_" + requestId + "_imagelist_typeid_" + eventTypeId + "_index_" + 0;
        LogUtil.e("cacheKey--------------------->" + cacheKey);
    }
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Intent intent = getIntent();
    	// All three extras are read before super.onCreate so they are in place before the base
    	// class's setup runs; missing ints fall back to 0.
    	requestId = intent.getIntExtra("id", 0);
    	eventTypeId = intent.getIntExtra("eventtypeid", 0);
    	title = intent.getStringExtra("title");
    	setContentView(R.layout.photomatch_publish_image_list_main);
        super.onCreate(savedInstanceState);
        
        // The repository must exist before scrollToTopOrLoad, since the loader thread in
        // requestPage calls it.
        repository = new PhotoMatchRepository(appContext);
        scrollToTopOrLoad();
    }

    @Override
    protected void initData() {
        if(handler==null) {
        	handler = this.createHandler(new RefreshCallback(this), new ResultHandler(this));
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText(title);
        // The adapter gets the same cacheKey the repository loads under, so initConfig must have
        // built it first.
        adapter = new CachedListAdapter<ImageListItem>(cacheKey);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void requestPage(final int page, final Handler handler, final LoadAction action) {
        super.requestPage(page, handler, action);
        loadThread = new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                // Only refresh and load-more pass true; any other action passes false.
                boolean isRefresh = (action == LoadAction.ACTION_REFRESH || action == LoadAction.ACTION_LOADMORE);
                try {
                	ApiResponse result = repository.loadImageList(cacheKey, requestId, eventTypeId, page, getPageSize(), isRefresh);
                	// Here what carries the response's total rather than the page size, or -1 when
                	// an ApiException is caught; arg1 holds the action's ordinal.
                	msg.what = result.getTotal();
                	msg.obj = result;
                } catch (ApiException e) {
                	e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                msg.arg1 = action.ordinal();
                handler.sendMessage(msg);
            }
        };
        loadThread.start();
    }
    
    class ResultHandler extends BasePullRefreshActivity<ImageListItem, CachedListAdapter<ImageListItem>>.DataSink {
    	
    	ResultHandler(PhotoMatchPublishImageListActivity activity) {
    		super();
    	}

		@Override
		protected void replace(Object result) {
			// The result is cast to ImageListResult; its list fully replaces items, and
			// backupItems is emptied.
			ImageListResult response = (ImageListResult)result;
		    items.clear();
            backupItems.clear();
            items.addAll(response.getList());
        }

		@Override
		protected void append(Object result) {
			// Load-more rows go into backupItems alone, with items emptied, so onSuccess appends
			// only the new page.
			ImageListResult response = (ImageListResult)result;
            items.clear();
            backupItems.clear();
            backupItems.addAll(response.getList());
		}
    }
    
    class RefreshCallback extends RequestCallback {

    	RefreshCallback(PhotoMatchPublishImageListActivity activity) {
            super();
        }

        @Override
        public void onSuccess(boolean isMore, boolean isInit) {
            super.onSuccess(isMore, isInit);
            // A true isMore appends backupItems; otherwise the adapter is replaced with items.
            if (isMore) {
            	adapter.appendAll(backupItems);
            } else {
                adapter.setItems(items);
                // For a replaced list, an expired cache entry triggers an automatic refresh, but
                // only with the network up and the view and handler present.
                if (appContext.isNetworkConnected()) {
                    // 检测缓存
                    if (cacheManager.isExpired(cacheKey) && recyclerView != null && handler != null) {
                        refreshLayout.autoRefresh();
                    }
                } 
            }
            // loadCount tracks the adapter's total after each success.
            loadCount = adapter.getItemCount();
        }

        @Override
        public void onError(Throwable error) {
        	
            super.onError(error);
        }
    }

}
