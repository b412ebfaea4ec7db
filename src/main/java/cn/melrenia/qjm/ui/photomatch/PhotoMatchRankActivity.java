/*
 * Shows a pull-to-refresh ranking of contest users, loaded from the API path passed in the "param"
 * extra, and opens a ranked user's page on tap. Each requestPage runs repository.loadRank on a new
 * thread and posts the result to the handler built in initData. ResultHandler files the page into
 * items or backupItems, and RefreshCallback moves them into the adapter. It calls onPageEnd when
 * the counts differ and onPageStart before the base error handling. The rank type comes from app
 * settings, and the title comes from the intent, with a built-in default.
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
import cn.melrenia.qjm.adapter.base.DataAdapter;
import cn.melrenia.qjm.adapter.list.PhotoMatchRankAdapter;
import cn.melrenia.qjm.model.entity.photomatch.RankItem;
import cn.melrenia.qjm.model.entity.photomatch.RankResult;
import cn.melrenia.qjm.model.response.base.ApiResponse;
import cn.melrenia.qjm.util.Navigator;
import cn.melrenia.qjm.util.StringUtils;
import cn.melrenia.qjm.ui.base.BasePullRefreshActivity;
import cn.melrenia.qjm.ui.base.LoadAction;
import cn.melrenia.qjm.ui.photomatch.data.PhotoMatchRepository;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class PhotoMatchRankActivity extends BasePullRefreshActivity<RankItem, PhotoMatchRankAdapter<RankItem>> {
	
	@ViewInject(R.id.news_detail_catlogName)
	private TextView titleView;
	
	/**
	 * Default title, kept when the "title" extra is missing or empty.
	 */
	private String title = "人气排行";
	
	@Event(R.id.top_btn_back)
	private void backClick(View v) {
		finish();
	}
	
    @Event(R.id.top_notice_userinfo)
    private void btn_UserInfoOnClick(View v) {
        Navigator.openUserInfo(this);
    }
    
    private PhotoMatchRepository repository;
    
    /**
     * Stays -1 until onCreate reads the stored rank type from settings, which happens before the
     * first load.
     */
    private int rankType = -1;
    private String apiPath;
    
    @Override
    protected void initConfig() {
        String rank = "";
        // Two API paths map to "rank" and "editor"; any other leaves rank empty, so id 7 gives
        // "photomatch_rank_rank_7_index_0", "photomatch_rank_editor_7_index_0" or
        // "photomatch_rank__7_index_0". apiPath is dereferenced here, so the intent must carry a
        // "param" extra.
        if (apiPath.equals("?c=Eventphotograph&a=getorderbycatlike")) {
        	rank = "rank";
        } else if (apiPath.equals("?c=Eventphotograph&a=geteditorlike")) {
        	rank = "editor";
        }
        cacheKey = "photomatch_rank_" + rank + "_" + requestId + "_index_" + 0;
        LogUtil.e("cacheKey--------------------->" + cacheKey);
    }
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Intent intent = getIntent();
    	requestId = intent.getIntExtra("id", 0);
    	// id and param are read before super.onCreate so they are set when initConfig derives
    	// cacheKey from them.
    	apiPath = intent.getStringExtra("param");
    	String ttl = intent.getStringExtra("title");
    	if (!StringUtils.isEmpty(ttl))
    		title = ttl;
    	setContentView(R.layout.photomatch_rank_main);
        super.onCreate(savedInstanceState);
        
        repository = new PhotoMatchRepository(appContext);
        // rankType is set after the base setup but before scrollToTopOrLoad, so the first request
        // already uses the stored value.
        rankType = appContext.getSettings().getRankType();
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
        adapter = new PhotoMatchRankAdapter<RankItem>(cacheKey);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new DataAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                Object tag = view.getTag();
                if (tag == null) {
                    return;
                }
                RankItem item = adapter.getItem((Integer)tag);
                if (item == null) {
                    return;
                }
                // Opens the ranked user's page from the contest id and the id of the user on the
                // tapped item.
                Navigator.openRankUser(PhotoMatchRankActivity.this, requestId, item.getUser().getId());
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
                // Only refresh and load-more pass true to loadRank; any other action passes false.
                boolean isRefresh = (action == LoadAction.ACTION_REFRESH || action == LoadAction.ACTION_LOADMORE);
                try {
                	ApiResponse result = repository.loadRank(cacheKey, apiPath, requestId, rankType, page, getPageSize(), isRefresh);
                	// what carries the response's total, or -1 on an ApiException; arg1 then
                	// records the action's ordinal.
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
    
    class ResultHandler extends BasePullRefreshActivity<RankItem, PhotoMatchRankAdapter<RankItem>>.DataSink {
    	
    	ResultHandler(PhotoMatchRankActivity activity) {
    		super();
    	}

		@Override
		protected void replace(Object result) {
			RankResult response = (RankResult)result;
		    items.clear();
            backupItems.clear();
            items.addAll(response.getList());
        }

		@Override
		protected void append(Object result) {
			// Load-more rows go only into backupItems, and items is left empty.
			RankResult response = (RankResult)result;
            items.clear();
            backupItems.clear();
            backupItems.addAll(response.getList());
		}
    }
    
    class RefreshCallback extends RequestCallback {

    	RefreshCallback(PhotoMatchRankActivity activity) {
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
                if (appContext.isNetworkConnected()) {
                    // 检测缓存
                    if (cacheManager.isExpired(cacheKey) && recyclerView != null && handler != null) {
                        refreshLayout.autoRefresh();
                    }
                } 
            }
            // After a replace the adapter was just set from items, so the counts normally match.
            // After an append items is empty, so 10 shown rows plus 10 new ones give 0 against 20,
            // and onPageEnd runs.
            if (items.size() != adapter.getItemCount()){
                onPageEnd();
            }
            loadCount = adapter.getItemCount();
        }

        @Override
        public void onError(Throwable error) {
        	// onPageStart runs before the base error handling on every failure.
        	onPageStart();
            super.onError(error);
        }
    }

    private final int pageSize2 = 10;
}
