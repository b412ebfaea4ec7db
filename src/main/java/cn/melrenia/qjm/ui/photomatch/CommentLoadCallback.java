/*
 * Stages a page of comments, read as a CommentListResult, into the activity's lists for
 * CommentRefreshCallback to apply. append fills backupItems so the page can be added to the
 * adapter, and replace fills items so the list can be reset. Both methods empty both lists first,
 * so only the newest page is ever staged.
 */
package cn.melrenia.qjm.ui.photomatch;

import cn.melrenia.qjm.adapter.list.CommentListAdapter;
import cn.melrenia.qjm.model.entity.photomatch.CommentItem;
import cn.melrenia.qjm.model.entity.photomatch.CommentListResult;
import cn.melrenia.qjm.model.response.base.ApiResponse;
import cn.melrenia.qjm.ui.base.BasePullRefreshActivity;

class CommentLoadCallback extends
		BasePullRefreshActivity<CommentItem, CommentListAdapter<CommentItem>>.DataSink {
	final PhotoMatchCommentListActivity activity;
	CommentLoadCallback(PhotoMatchCommentListActivity activity){
		activity.super();
		this.activity = activity;
	}
	
	@Override
	protected void append(Object object) {
		// The cast throws ClassCastException if the load produced anything other than a
		// CommentListResult.
		ApiResponse result = (CommentListResult) object;
		activity.items.clear();
		activity.backupItems.clear();
		activity.backupItems.addAll(result.getList());

	}

	@Override
	protected void replace(Object object) {
		ApiResponse result = (CommentListResult) object;
		activity.items.clear();
		activity.backupItems.clear();
		activity.items.addAll(result.getList());
	}

}
