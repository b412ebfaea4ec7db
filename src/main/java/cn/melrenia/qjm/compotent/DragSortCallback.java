/*
 * Lets an ItemTouchHelper reorder and delete rows of a PhotoGridAdapter: each drag step or swipe
 * first changes the adapter, which edits its list and notifies the view, and then tells the
 * optional listener the positions involved.
 */
package cn.melrenia.qjm.compotent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.melrenia.qjm.adapter.photo.PhotoGridAdapter;

/**
 * 拖拽排序: a long press and drag moves a row up or down; a swipe sideways removes it.
 */
public class DragSortCallback extends ItemTouchHelper.Callback {
    private final PhotoGridAdapter<?> adapter;
    private OnDragListener onDragListener;

    public interface OnDragListener {
        void onItemRemoved(int position);

        void onItemMoved(int start, int end);
    }

    public DragSortCallback(PhotoGridAdapter<?> adapter) {
        this.adapter = adapter;
    }

    public void setOnDragListener(OnDragListener listener) {
        this.onDragListener = listener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder) {
        // Drags move rows vertically only; swipes are allowed both ways horizontally, START and
        // END following the layout direction.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from,
                          @NonNull RecyclerView.ViewHolder to) {
        // Read before the move, so the listener gets where the row was and where it went.
        int start = from.getAdapterPosition();
        int end = to.getAdapterPosition();
        adapter.moveItem(start, end);
        if (onDragListener != null) onDragListener.onItemMoved(start, end);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
        // Read before removal, after which the holder no longer has an adapter position.
        int position = holder.getAdapterPosition();
        adapter.removeItem(position);
        if (onDragListener != null) onDragListener.onItemRemoved(position);
    }
}
