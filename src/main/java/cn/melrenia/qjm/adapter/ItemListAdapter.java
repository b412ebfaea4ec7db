/*
 * Fills a ListView row for each item, the title view with the item's title and the date view with
 * its date run through StringUtils.formatDate.
 */
package cn.melrenia.qjm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.base.BaseListAdapter;
import cn.melrenia.qjm.model.entity.base.ListItem;
import cn.melrenia.qjm.util.StringUtils;

/**
 * 条目列表: one row an item, its title and date.
 */
public class ItemListAdapter<T extends ListItem> extends BaseListAdapter<T> {
    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A recycled row from the ListView is reused as is, so a layout is inflated only when none
        // is offered; passing false leaves attaching the row to the ListView.
        if (row == null) {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_row, parent, false);
        }
        T item = getItem(position);
        ((TextView) row.findViewById(R.id.item_title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.item_date)).setText(StringUtils.formatDate(item.getDate()));
        return row;
    }
}
