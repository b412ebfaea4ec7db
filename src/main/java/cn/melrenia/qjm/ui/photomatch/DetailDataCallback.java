/*
 * Turns a loaded detail page into the host activity's shared lists: a replace fills items with the
 * page's rows, while an append leaves items empty and puts the page's rows in backupItems for
 * DetailRefreshCallback to add to the adapter.
 */
package cn.melrenia.qjm.ui.photomatch;

import cn.melrenia.qjm.adapter.list.CachedListAdapter;
import cn.melrenia.qjm.model.response.base.ApiResponse;
import cn.melrenia.qjm.model.entity.photomatch.ImageListItem;
import cn.melrenia.qjm.model.entity.photomatch.PhotoMatchDetailPage;
import cn.melrenia.qjm.ui.base.BasePullRefreshActivity;

class DetailDataCallback extends BasePullRefreshActivity<ImageListItem, CachedListAdapter<ImageListItem>>.DataSink {
    final PhotoMatchRecommendDetailListActivity host;
    DetailDataCallback(PhotoMatchRecommendDetailListActivity host) { host.super(); this.host = host; }

    @Override
    protected void replace(Object data) {
        ApiResponse response = (PhotoMatchDetailPage) data;
        host.items.clear();
        host.backupItems.clear();
        host.items.addAll(response.getList());
    }

    @Override
    protected void append(Object data) {
        ApiResponse response = (PhotoMatchDetailPage) data;
        // items is cleared on append too, so after a load-more it holds no rows.
        host.items.clear();
        host.backupItems.clear();
        host.backupItems.addAll(response.getList());
    }
}
