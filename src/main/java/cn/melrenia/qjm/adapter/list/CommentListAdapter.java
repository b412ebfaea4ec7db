/*
 * Shows each comment without a thumbnail: the author's name and formatted date, two spaces apart,
 * as the title line, and the comment's text as the detail line.
 */
package cn.melrenia.qjm.adapter.list;

import cn.melrenia.qjm.model.entity.photomatch.CommentItem;
import cn.melrenia.qjm.util.StringUtils;

/**
 * 评论列表: each comment's author, date and text.
 */
public class CommentListAdapter<T extends CommentItem> extends RowAdapter<T> {
    public CommentListAdapter() {
        super("");
    }

    @Override
    protected void bindRow(Row row, T item) {
        row.title.setText(item.getUserName() + "  " + StringUtils.formatDate(item.getDate()));
        row.info.setText(item.getContent());
        showThumb(row, null);
    }
}
