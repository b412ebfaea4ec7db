/*
 * After the base success handling, gives the adapter the full items list on a first load or
 * refresh and appends backupItems on a load-more, then stores the adapter's row count in
 * loadCount; errors go straight to the base handling.
 */
package cn.melrenia.qjm.ui.photomatch;

import cn.melrenia.qjm.adapter.list.RecommendListAdapter;
import cn.melrenia.qjm.model.entity.photomatch.PhotoMatchRecommendItem;
import cn.melrenia.qjm.ui.base.BasePullRefreshActivity;

class RecommendRefreshCallback extends BasePullRefreshActivity<PhotoMatchRecommendItem, RecommendListAdapter<PhotoMatchRecommendItem>>.RequestCallback {
    final PhotoMatchRecommendListActivity host;
    RecommendRefreshCallback(PhotoMatchRecommendListActivity host) { host.super(); this.host = host; }

    @Override
    public void onSuccess(boolean isMore, boolean isInit) {
        super.onSuccess(isMore, isInit);
        // When isMore is false the adapter takes the whole items list; otherwise backupItems is
        // appended.
        if (!isMore) {
            host.adapter.setItems(host.items);
            // The refresh indicator is closed here only when online, the cached entry for cacheKey
            // is expired and the handler exists.
            if (host.appContext.isNetworkConnected() && host.cacheManager.isExpired(host.cacheKey) && host.handler != null) {
                host.refreshLayout.finishRefresh();
            }
        } else {

            host.adapter.appendAll(host.backupItems);
        }
        host.loadCount = host.adapter.getItemCount();
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
    }
}
