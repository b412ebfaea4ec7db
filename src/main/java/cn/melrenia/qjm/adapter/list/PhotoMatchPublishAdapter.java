package cn.melrenia.qjm.adapter.list;

import cn.melrenia.qjm.model.entity.base.ListItem;

/**
 * 标题列表: rows with a title alone, such as a contest's result categories or its recommendations.
 */
public class PhotoMatchPublishAdapter<T extends ListItem> extends RowAdapter<T> {
    public PhotoMatchPublishAdapter() {
        super("");
    }

    @Override
    protected void bindRow(Row row, T item) {
        row.title.setText(item.getTitle());
        row.info.setText("");
        showThumb(row, null);
    }
}
