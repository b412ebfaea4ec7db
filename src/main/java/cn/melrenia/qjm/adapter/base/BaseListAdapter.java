/*
 * Keeps a ListView's items in one list that callers fill through getItems; the count, lookup and
 * id all read that list, and an item's id is just its position.
 */
package cn.melrenia.qjm.adapter.base;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类 for a ListView: holds the rows' items.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    private final List<T> items = new ArrayList<>();

    public List<T> getItems() {
        return items;
    }

    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
