package cn.melrenia.qjm.ui.photomatch;

import cn.melrenia.qjm.adapter.list.CommentListAdapter;
import cn.melrenia.qjm.model.entity.photomatch.CommentItem;
import cn.melrenia.qjm.ui.base.BasePullRefreshActivity;

/**
 * Applies a finished comment page. When isMore is false the adapter gets the whole items list;
 * otherwise backupItems is appended. loadCount then follows the adapter count.
 */
class CommentRefreshCallback extends
		BasePullRefreshActivity<CommentItem, CommentListAdapter<CommentItem>>.RequestCallback {
	final PhotoMatchCommentListActivity activity;

	CommentRefreshCallback(PhotoMatchCommentListActivity activity){
		activity.super();
		this.activity = activity;
	}
	@Override
	public void onSuccess(boolean isMore, boolean isInit) {
		super.onSuccess(isMore, isInit);
		if (!isMore) {
			activity.adapter.setItems(activity.items);
			// A new request starts only when online and the cached entry for cacheKey has expired.
			if (activity.appContext.isNetworkConnected() && activity.cacheManager.isExpired(activity.cacheKey))
				activity.refreshLayout.autoRefresh();
		} else {
			activity.adapter.appendAll(activity.backupItems);
		}
		activity.loadCount = activity.adapter.getItemCount();
	}

	@Override
	public void onError(Throwable e) {
		super.onError(e);
	}

}
