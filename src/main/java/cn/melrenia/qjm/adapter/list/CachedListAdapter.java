/*
 * Binds each photo row from the item's match entry: the item's title, then the entry's author and
 * votes on the detail line, and a thumbnail of the entry's image, cached under the given key.
 */
package cn.melrenia.qjm.adapter.list;

import cn.melrenia.qjm.model.entity.photomatch.ImageListItem;

/**
 * 图片列表: photos with their authors and votes.
 */
public class CachedListAdapter<T extends ImageListItem> extends RowAdapter<T> {
    public CachedListAdapter(String cacheKey) {
        super(cacheKey);
    }

    @Override
    protected void bindRow(Row row, T item) {
        row.title.setText(item.getTitle());
        row.info.setText(item.getMatchItem().getAuthor() + " · " + item.getMatchItem().getVotes() + " 票");
        showThumb(row, item.getMatchItem().getUrl());
    }
}
