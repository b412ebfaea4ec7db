/*
 * Binds each picked photo to a row with its thumbnail from the local file, its name, its upload
 * state and an editable description that is written straight back into the item. Adds, moves and
 * removals go through the adapter so they change the shared list and notify the view together. A
 * tap on a thumbnail reports the row's current position to the listener.
 */
package cn.melrenia.qjm.adapter.photo;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.model.match.photo.PhotoMatchItem;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * 待上传图片列表: each picked photo with its description; the list is the caller's own, so the
 * caller sees every change. Rows can be moved and removed by dragging.
 */
public class PhotoGridAdapter<T extends PhotoMatchItem> extends RecyclerView.Adapter<PhotoGridAdapter.Holder> {
    private final List<T> items;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;
        final TextView status;
        final EditText desc;
        /**
         * The item the description box writes to; null while binding fills the box, so that
         * setting its text does not echo into an item.
         */
        PhotoMatchItem item;

        Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.photo_thumb);
            name = view.findViewById(R.id.photo_name);
            status = view.findViewById(R.id.photo_status);
            desc = view.findViewById(R.id.photo_desc);
            desc.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs on every change of the box, setText on bind included.
                    if (item != null) item.setDesc(s.toString());
                }
            });
        }
    }

    public PhotoGridAdapter(List<T> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public List<T> getItems() {
        return items;
    }

    public void addItems(List<T> photos) {
        int start = items.size();
        items.addAll(photos);
        notifyItemRangeInserted(start, photos.size());
    }

    /** Moves the row from one position to another. */
    public void moveItem(int from, int to) {
        // A drag step moves between neighbouring positions, where a swap gives the order that
        // notifyItemMoved reports.
        Collections.swap(items, from, to);
        notifyItemMoved(from, to);
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_grid_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        T item = items.get(position);
        // Cleared before setText because the holder may be recycled from another row, and the
        // watcher would otherwise copy this description into that row's item.
        holder.item = null;
        holder.desc.setText(item.getDesc());
        holder.item = item;
        holder.name.setText(item.getFileName());
        holder.status.setText(item.isUploaded() ? "已上传" : "待上传");
        Glide.with(holder.thumb).load(new File(item.getPath())).into(holder.thumb);
        // The position is read at tap time, not captured on bind, so the listener gets the row's
        // place after moves and removals; it is NO_POSITION while a layout is pending.
        holder.thumb.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
