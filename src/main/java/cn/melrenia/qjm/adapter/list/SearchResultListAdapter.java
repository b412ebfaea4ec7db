/*
 * Shows a contest's entries with their thumbnails, cached apart for each request; a null item
 * becomes a placeholder row saying no entry was found.
 */
package cn.melrenia.qjm.adapter.list;

import cn.melrenia.qjm.model.entity.photomatch.MatchItem;

/**
 * 参赛作品列表: a contest's entries, each with its author and votes.
 */
public class SearchResultListAdapter<T extends MatchItem> extends RowAdapter<T> {
    /**
     * Request id 7, for example, gives the cache key photomatch_7.
     */
    public SearchResultListAdapter(int requestId) {
        super("photomatch_" + requestId);
    }

    @Override
    protected void bindRow(Row row, T item) {
        if (item == null) {
            row.title.setText("没有找到相关作品");
            row.info.setText("");
            showThumb(row, null);
            return;
        }
        row.title.setText(item.getTitle());
        row.info.setText(item.getAuthor() + " · " + item.getVotes() + " 票");
        showThumb(row, item.getUrl());
    }
}
