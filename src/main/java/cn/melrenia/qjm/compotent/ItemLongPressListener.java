/*
 * Feeds every touch the RecyclerView sees to a GestureDetector and maps taps and long presses to
 * the row under the finger, passing that row's holder to the subclass. It never takes over the
 * touch stream, so scrolling and the rows' own click handlers keep working.
 */
package cn.melrenia.qjm.compotent;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表长按监听: tells which row was tapped or long-pressed.
 */
public abstract class ItemLongPressListener implements RecyclerView.OnItemTouchListener {
    private final GestureDetector detector;

    public ItemLongPressListener(final RecyclerView recyclerView) {
        detector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // A tap between or beyond rows finds no child and is dropped.
                if (child != null) onItemClick(recyclerView.getChildViewHolder(child));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) onItemLongClick(recyclerView.getChildViewHolder(child));
            }
        });
    }

    public abstract void onItemLongClick(RecyclerView.ViewHolder vh);

    public abstract void onItemClick(RecyclerView.ViewHolder vh);

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // Returning false only watches the gesture, so onTouchEvent below is never called, which
        // is why it is empty.
        detector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
