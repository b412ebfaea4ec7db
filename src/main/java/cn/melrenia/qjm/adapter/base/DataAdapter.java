package cn.melrenia.qjm.adapter.base;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类: holds the rows' data; each row's view is tagged with its position and its taps
 * go to the item click listener.
 */
public abstract class DataAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<T> dataList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onClick(View view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** Fills the row's views from its item. */
    protected abstract void bindItem(RecyclerView.ViewHolder holder, T item, int position);

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) onItemClickListener.onClick(v);
        });
        bindItem(holder, dataList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /** The item at the position, or null outside the list. */
    public T getItem(int position) {
        return position >= 0 && position < dataList.size() ? dataList.get(position) : null;
    }

    public List<T> getItems() {
        return dataList;
    }

    public void setItems(List<T> items) {
        dataList.clear();
        dataList.addAll(items);
        notifyDataSetChanged();
    }

    public void appendAll(List<T> items) {
        int start = dataList.size();
        dataList.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}
