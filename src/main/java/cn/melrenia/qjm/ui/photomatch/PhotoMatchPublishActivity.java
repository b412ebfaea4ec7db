/*
 * Shows a paged, pull-to-refresh list of entries for the contest whose id arrives as the "id"
 * intent extra, and opens an entry's detail screen on tap. requestPage loads a page on a
 * background thread through PhotoMatchRepository and posts the result as a Message. ResultHandler
 * copies the page into the base class's items or backupItems lists, and RefreshCallback then
 * pushes those lists into the adapter. Both are attached to the handler built once in initData.
 */
package cn.melrenia.qjm.ui.photomatch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.melrenia.qjm.ApiException;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.base.DataAdapter;
import cn.melrenia.qjm.adapter.list.PhotoMatchPublishAdapter;
import cn.melrenia.qjm.model.entity.photomatch.MatchItem;
import cn.melrenia.qjm.model.entity.photomatch.PhotoMatchDetail;
import cn.melrenia.qjm.model.entity.photomatch.PhotoMatchPublishResult;
import cn.melrenia.qjm.util.Navigator;
import cn.melrenia.qjm.ui.base.BasePullRefreshActivity;
import cn.melrenia.qjm.ui.base.LoadAction;
import cn.melrenia.qjm.ui.photomatch.data.PhotoMatchRepository;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;

public class PhotoMatchPublishActivity extends BasePullRefreshActivity<MatchItem, PhotoMatchPublishAdapter<MatchItem>> {
	
	@Event(R.id.top_btn_back)
    private void backClick(View v){
        finish();
    }
    
    @Event(R.id.top_notice_userinfo)
    private void btn_UserInfoOnClick(View v) {
        Navigator.openUserInfo(this);
    }
    
    /**
     * Holds the most recent successful page; the loader thread overwrites it on every load, so it
     * is written off the main thread.
     */
    private PhotoMatchPublishResult lastResponse = new PhotoMatchPublishResult();
    
    private PhotoMatchRepository repository;
    
	@Override
    protected void initConfig() {
        // The key depends only on requestId, e.g. id 12 gives "photomatch_publish_12_index_0", so
        // every page of one contest shares one cache key.
        cacheKey = "photomatch_publish_" + requestId + "_index_" + 0;
        LogUtil.e("cacheKey--------->" + cacheKey);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When a started activity returns result code 17, the list pull-refreshes; super is still
        // called for every result.
        if (resultCode == 17) {
            LogUtil.e("上传完成刷新大赛首页列表");
            refreshLayout.autoRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Intent intent = getIntent();
    	// requestId is read before super.onCreate so it is already set when initConfig builds
    	// cacheKey from it; a missing extra gives 0.
    	requestId = intent.getIntExtra("id", 0);
        setContentView(R.layout.photomatch_publish_main);
        super.onCreate(savedInstanceState);
        
        // Created before scrollToTopOrLoad, because the loader thread in requestPage calls
        // repository.
        repository = new PhotoMatchRepository(appContext);
        scrollToTopOrLoad();
    }

    @Override
    protected void initData() {
        // The null check keeps a handler made earlier, so a repeated initData does not swap the
        // sink and callback that pending messages reach.
        if(handler==null) {
        	handler = this.createHandler(new RefreshCallback(this), new ResultHandler(this));
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        adapter = new PhotoMatchPublishAdapter<MatchItem>();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new DataAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                // The tag carries the row's adapter position as an Integer; rows with no tag, or
                // positions with no item, are ignored.
                Object tag = view.getTag();
                if (tag == null) {
                    return;
                }
                PhotoMatchDetail item = (PhotoMatchDetail) adapter.getItem((Integer)tag);
                if (item == null) {
                    return;
                }
                Navigator.openPhotoMatchDetail(PhotoMatchPublishActivity.this, requestId,
                		item.getId(), item.getTitle());
            }
        });
    }

    @Override
    public void requestPage(final int page, final Handler handler, final LoadAction action) {
        super.requestPage(page, handler, action);
        loadThread = new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                // Both refresh and load-more pass true to the repository; any other action passes
                // false.
                boolean isRefresh = (action == LoadAction.ACTION_REFRESH || action == LoadAction.ACTION_LOADMORE);
                try {
                	PhotoMatchPublishResult result = repository.loadPublishList(cacheKey, requestId, page, getPageSize(), isRefresh);
                	// what carries the page's item count (0 when the list is null), or -1 on an
                	// ApiException, with obj holding the result or the exception and arg1 the
                	// action's ordinal.
                	msg.what = (result.getList() != null ? result.getList().size(): 0);
                	msg.obj = result;
                	lastResponse = result;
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
    
    class ResultHandler extends BasePullRefreshActivity<MatchItem, PhotoMatchPublishAdapter<MatchItem>>.DataSink {
    	
    	/**
    	 * The activity argument is not stored; as an inner class the sink reaches the activity's
    	 * lists directly.
    	 */
    	ResultHandler(PhotoMatchPublishActivity activity) {
    		super();
    	}

		@Override
		protected void replace(Object result) {
			PhotoMatchPublishResult response = (PhotoMatchPublishResult)result;
		    items.clear();
            backupItems.clear();
            items.addAll(response.getList());
        }

		@Override
		protected void append(Object result) {
			// A load-more page goes into backupItems alone, with items emptied, so onSuccess
			// appends only the new rows.
			PhotoMatchPublishResult response = (PhotoMatchPublishResult)result;
            items.clear();
            backupItems.clear();
            backupItems.addAll(response.getList());
		}
    }
    
    class RefreshCallback extends RequestCallback {

    	RefreshCallback(PhotoMatchPublishActivity activity) {
            super();
        }

        @Override
        public void onSuccess(boolean isMore, boolean isInit) {
            super.onSuccess(isMore, isInit);
            
            // When isMore is true, backupItems are added to the adapter; otherwise the adapter
            // list is replaced with items.
            if (isMore) {
            	adapter.appendAll(backupItems);
            } else {
                adapter.setItems(items);
                
                // On a replaced list, if the network is up and the cache entry for cacheKey has
                // expired, an automatic refresh refetches the data just shown.
                if (appContext.isNetworkConnected()) {
                    // 检测缓存
                    if (cacheManager.isExpired(cacheKey) && handler != null) {
                        refreshLayout.autoRefresh();
                    }
                } 
            }
            // loadCount follows the adapter's total after each success, e.g. 20 rows shown plus a
            // 10-row page gives 30.
            loadCount = adapter.getItemCount();
        }

        @Override
        public void onError(Throwable error) {
        	
            super.onError(error);
        }
    }

}
