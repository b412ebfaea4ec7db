/*
 * Finishes each detail-list load after the base success handling: it hands items or backupItems to
 * the adapter and calls onPageEnd when the counts differ. It then records loadCount and shows or
 * hides the upload button from the host's showUploadImageButton.
 */
package cn.melrenia.qjm.ui.photomatch;

import cn.melrenia.qjm.adapter.list.CachedListAdapter;
import cn.melrenia.qjm.model.entity.photomatch.ImageListItem;
import cn.melrenia.qjm.ui.base.BasePullRefreshActivity;

class DetailRefreshCallback extends BasePullRefreshActivity<ImageListItem, CachedListAdapter<ImageListItem>>.RequestCallback {
    final PhotoMatchRecommendDetailListActivity host;
    DetailRefreshCallback(PhotoMatchRecommendDetailListActivity host) { host.super(); this.host = host; }

    @Override
    public void onSuccess(boolean isMore, boolean isInit) {
        super.onSuccess(isMore, isInit);

        // When isMore is false the adapter takes the whole items list; otherwise the page waiting
        // in backupItems is appended.
        if (!isMore) {
            host.adapter.setItems(host.items);
            if (host.appContext.isNetworkConnected() && host.cacheManager.isExpired(host.cacheKey) && host.recyclerView != null) {
                if (host.handler != null)
                host.refreshLayout.finishRefresh();
            }
        } else {
            host.adapter.appendAll(host.backupItems);
        }

        // Example: after a load-more items is empty, so with 20 rows in the adapter 0 != 20 and
        // onPageEnd runs.
        if (host.items.size() != host.adapter.getItemCount()) {
            host.onPageEnd();
        }
        host.loadCount = host.adapter.getItemCount();
        if (host.showUploadImageButton == 1){
            host.fab.show();
        }else {
            host.fab.hide();
        }
    }

    @Override
    public void onError(Throwable e) {
        // Resets paging and hides the button before the base error handling.
        host.onPageStart();
        host.fab.hide();
        super.onError(e);
    }
}
