/*
 * Copies a loaded recommendation page into the host's lists: replace clears both lists and fills
 * items, while append clears both and fills only backupItems, which RecommendRefreshCallback then
 * appends to the adapter.
 */
package cn.melrenia.qjm.ui.photomatch;

import cn.melrenia.qjm.adapter.list.RecommendListAdapter;
import cn.melrenia.qjm.model.response.base.ApiResponse;
import cn.melrenia.qjm.model.entity.photomatch.PhotoMatchRecommendItem;
import cn.melrenia.qjm.model.entity.photomatch.PhotoMatchRecommendPage;
import cn.melrenia.qjm.ui.base.BasePullRefreshActivity;

import java.util.List;

class RecommendDataCallback extends BasePullRefreshActivity<PhotoMatchRecommendItem, RecommendListAdapter<PhotoMatchRecommendItem>>.DataSink {
    final PhotoMatchRecommendListActivity host;
    RecommendDataCallback(PhotoMatchRecommendListActivity host) { host.super(); this.host = host; }

    @Override
    protected void replace(Object data) {

     ApiResponse response =(PhotoMatchRecommendPage) data;
     host.items.clear();
     host.backupItems.clear();
     host.items.addAll(response.getList());
    }

    @Override
    protected void append(Object data) {
        PhotoMatchRecommendPage response = (PhotoMatchRecommendPage) data;
        List<PhotoMatchRecommendItem> pageItems =response.getList();
        // items is left empty after a load-more, so only backupItems holds the new page.
        host.items.clear();
        host.backupItems.clear();
        host.backupItems.addAll(pageItems);
    }
}
