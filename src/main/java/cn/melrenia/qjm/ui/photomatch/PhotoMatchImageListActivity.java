/*
 * Lists the images of one photo-match entry as a paged pull-to-refresh list, filtered by an author
 * id, with both ids taken from intent extras. The page flow matches the comment screen:
 * requestPage fetches on a worker thread and posts a Message to a handler that uses
 * ImageRefreshCallback and ImageLoadCallback. The cache key includes both ids, so each entry and
 * author pair keeps its own cached first page.
 */
package cn.melrenia.qjm.ui.photomatch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.melrenia.qjm.ApiException;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.list.CachedListAdapter;
import cn.melrenia.qjm.model.entity.photomatch.ImageListItem;
import cn.melrenia.qjm.model.response.base.ApiResponse;
import cn.melrenia.qjm.ui.base.BasePullRefreshActivity;
import cn.melrenia.qjm.ui.base.LoadAction;
import cn.melrenia.qjm.ui.photomatch.data.PhotoMatchRepository;
import cn.melrenia.qjm.util.Navigator;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class PhotoMatchImageListActivity extends
		BasePullRefreshActivity<ImageListItem, CachedListAdapter<ImageListItem>> {

	@ViewInject(R.id.news_detail_catlogName)
	protected TextView catalogLabel;
	public String title;
	protected int authorId = 0;
	protected PhotoMatchRepository repository;

	@Event(R.id.top_backButton)
	private void backClick(View v) {
		finish();
	}

	@Event(R.id.btn_userInfo)
	private void btn_UserInfoOnClick(View v) {
		Navigator.openUserInfo(this);
	}

	@Override
	protected void initConfig() {
		// For example, id 7 and authorid 3 give "photomatch_imagelist_7_aid_3_index_0". Missing
		// extras give 0 for either id.
		cacheKey = "photomatch_imagelist_" + requestId + "_aid_"
				+ this.authorId + "_index_0";
		LogUtil.e("cacheKey--------------------->" + cacheKey);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both ids and the title are read before super.onCreate because initConfig and initViews
		// use them.
		requestId = getIntent().getIntExtra("id", 0);
		authorId = getIntent().getIntExtra("authorid", 0);
		title = getIntent().getStringExtra("title");
		setContentView(R.layout.photomatch_image_list_main);
		super.onCreate(savedInstanceState);
		repository = new PhotoMatchRepository(appContext);
		scrollToTopOrLoad();
	}

	@Override
	protected void initData() {
		// The handler is created once and then reused for every page request.
		if (handler == null) {
			handler = this.createHandler(new ImageRefreshCallback(this),
					new ImageLoadCallback(this));
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		catalogLabel.setText(this.title);
		// The adapter is keyed by cacheKey, so cacheKey must already be built when initViews runs.
		adapter = new CachedListAdapter<>(cacheKey);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void requestPage(final int pageIndex, final Handler handler,
			final LoadAction action) {
		super.requestPage(pageIndex, handler, action);
		loadThread = new Thread() {
			@Override
			public void run() {
				// obtainMessage ties the message to this handler, so sendToTarget below delivers
				// it to the callbacks on the handler's thread.
				Message msg = handler.obtainMessage();
				boolean isRefresh = false;
				if (action == LoadAction.ACTION_REFRESH
						|| action == LoadAction.ACTION_LOADMORE) {
					isRefresh = true;
				}
				try {
					// isRefresh is true for refresh and load-more actions, and it is passed to the
					// repository with the page index and size.
					ApiResponse result = repository.getImageList(cacheKey,
							requestId, authorId, pageIndex, getPageSize(),
							isRefresh);
					msg.what = result.getCode();
					msg.obj = result;
				} catch (ApiException e) {
					e.printStackTrace();
					// An ApiException is sent as what = -1 with the exception in obj. Other
					// exceptions send no message.
					msg.what = -1;
					msg.obj = e;
				}
				// The LoadAction ordinal rides in arg1 so the handler knows which action the page
				// answers.
				msg.arg1 = action.ordinal();
				msg.sendToTarget();
			}
		};
		loadThread.start();
	}

}
