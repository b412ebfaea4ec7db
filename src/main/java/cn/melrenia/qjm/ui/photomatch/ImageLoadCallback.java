/*
 * Stages a page of images, read as an ImageListResult, for ImageRefreshCallback to apply. append
 * puts the page in backupItems so it can be added to the adapter, and replace puts it in items so
 * the list can be reset. Both methods clear both lists first, so a later page never mixes with an
 * earlier one.
 */
package cn.melrenia.qjm.ui.photomatch;

import cn.melrenia.qjm.adapter.list.CachedListAdapter;
import cn.melrenia.qjm.model.entity.photomatch.ImageListItem;
import cn.melrenia.qjm.model.entity.photomatch.ImageListResult;
import cn.melrenia.qjm.model.response.base.ApiResponse;
import cn.melrenia.qjm.ui.base.BasePullRefreshActivity;

class ImageLoadCallback extends
		BasePullRefreshActivity<ImageListItem, CachedListAdapter<ImageListItem>>.DataSink {

	final PhotoMatchImageListActivity activity;
	ImageLoadCallback(PhotoMatchImageListActivity activity){
		activity.super();
		this.activity = activity;
	}
	@Override
	protected void append(Object object) {
		ApiResponse result = (ImageListResult) object;
		activity.items.clear();
		activity.backupItems.clear();
		activity.backupItems.addAll(result.getList());

	}

	@Override
	protected void replace(Object object) {
		ApiResponse result = (ImageListResult) object;
		activity.items.clear();
		activity.backupItems.clear();
		activity.items.addAll(result.getList());

	}

}
