/*
 * Applies a staged image page after the base callback has run, and keeps loadCount equal to the
 * adapter's row count.
 */
package cn.melrenia.qjm.ui.photomatch;

import cn.melrenia.qjm.adapter.list.CachedListAdapter;
import cn.melrenia.qjm.model.entity.photomatch.ImageListItem;
import cn.melrenia.qjm.ui.base.BasePullRefreshActivity;

/**
 * Like the comment callback, this picks items or backupItems by the isMore flag. It also marks
 * the end of paging when counts disagree.
 */
class ImageRefreshCallback extends
		BasePullRefreshActivity<ImageListItem, CachedListAdapter<ImageListItem>>.RequestCallback {
	final PhotoMatchImageListActivity activity;
	ImageRefreshCallback(PhotoMatchImageListActivity activity){
		activity.super();
		this.activity = activity;
	}
	@Override
	public void onSuccess(boolean isMore, boolean isInit) {
		super.onSuccess(isMore, isInit);
		if (!isMore) {
			activity.adapter.setItems(activity.items);
			// A first page or refresh triggers one pull-to-refresh when the network is up and the
			// cache entry for cacheKey has expired. The recyclerView and handler null checks skip
			// this if either is not yet set up.
			if (activity.appContext.isNetworkConnected() && activity.cacheManager.isExpired(activity.cacheKey)
					&& activity.recyclerView != null && activity.handler != null)
				activity.refreshLayout.autoRefresh();
		} else {
			activity.adapter.appendAll(activity.backupItems);
		}

		// Paging is marked as ended whenever the staged items list and the adapter's row count
		// differ.
		if (activity.items.size() != activity.adapter.getItemCount())
			activity.onPageEnd();
		// This runs after the page-end check, so loadCount matches the rows now shown.
		activity.loadCount = activity.adapter.getItemCount();

	}

	@Override
	public void onError(Throwable e) {
		activity.onPageStart();
		super.onError(e);
	}

}
