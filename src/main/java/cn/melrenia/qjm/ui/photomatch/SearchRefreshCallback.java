/*
 * Moves search results into the adapter after the base success handling, then shows the title,
 * records loadCount and closes the progress dialog; on error it closes the dialog after the base
 * error handling.
 */
package cn.melrenia.qjm.ui.photomatch;

import cn.melrenia.qjm.adapter.list.SearchResultListAdapter;
import cn.melrenia.qjm.model.entity.photomatch.MatchItem;
import cn.melrenia.qjm.ui.base.BasePullRefreshActivity;

class SearchRefreshCallback extends BasePullRefreshActivity<MatchItem, SearchResultListAdapter<MatchItem>>.RequestCallback {
    final PhotoMatchSearchResultActivity host;
    SearchRefreshCallback(PhotoMatchSearchResultActivity host) { host.super(); this.host = host; }

    @Override
    public void onSuccess(boolean isMore, boolean isInit) {
        super.onSuccess(isMore, isInit);
        // When isMore is false the adapter takes items; otherwise backupItems is appended, as on the
        // list screens.
        if (!isMore)
            host.adapter.setItems(host.items);
        else
            host.adapter.appendAll(host.backupItems);

            // These lines run after either branch, since only the line before belongs to the else.
            host.catlogNameView.setText(host.title);
            host.loadCount = host.adapter.getItemCount();
            host.loadingDialog.dismiss();

    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        host.loadingDialog.dismiss();
    }
}
