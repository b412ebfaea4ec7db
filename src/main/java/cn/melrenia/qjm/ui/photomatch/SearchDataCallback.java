/*
 * Copies a search result into the host's lists; on replace items gets the result's top item
 * followed by its list, on append only backupItems gets the list.
 */
package cn.melrenia.qjm.ui.photomatch;

import cn.melrenia.qjm.adapter.list.SearchResultListAdapter;
import cn.melrenia.qjm.model.entity.photomatch.MatchInfo;
import cn.melrenia.qjm.model.entity.photomatch.MatchItem;
import cn.melrenia.qjm.ui.base.BasePullRefreshActivity;

class SearchDataCallback extends BasePullRefreshActivity<MatchItem, SearchResultListAdapter<MatchItem>>.DataSink {
    final PhotoMatchSearchResultActivity host;
    SearchDataCallback(PhotoMatchSearchResultActivity host) { host.super(); this.host = host; }

    @Override
    protected void replace(Object data) {
        MatchInfo matchList = (MatchInfo) data;
        host.items.clear();
        host.backupItems.clear();
        // Example: a top item and 3 listed matches give 4 rows, the top one first.
        host.items.add(matchList.getTopItem());
        host.items.addAll(matchList.getList());
    }


    @Override
    protected void append(Object data) {
        MatchInfo matchList = (MatchInfo) data;
        host.items.clear();
        host.backupItems.clear();
        host.backupItems.addAll(matchList.getList());
    }

}
