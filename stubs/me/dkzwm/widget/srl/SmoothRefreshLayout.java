/*
 * Stand-in for the SmoothRefreshLayout library (not served): a vertical layout whose content can
 * be pulled down to refresh and pulled up past its end to load more. Only the members the app
 * calls are here, under the names the app calls them.
 */
package me.dkzwm.widget.srl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import me.dkzwm.widget.srl.extra.IRefreshView;

public class SmoothRefreshLayout extends LinearLayout {
    /** Refresh listener: onLoadingMore() loads more, onRefreshing() refreshes. */
    public interface OnRefreshListener {
        void onLoadingMore();

        void onRefreshing();
    }

    private IRefreshView header;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean interceptWhileLoading;
    private float downY;
    private final int touchSlop;

    public SmoothRefreshLayout(Context context) {
        this(context, null);
    }

    public SmoothRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public IRefreshView getHeaderView() {
        return header;
    }

    public void setHeaderView(IRefreshView header) {
        if (this.header != null) {
            removeView(this.header.getView());
        }
        this.header = header;
        header.getView().setVisibility(GONE);
        addView(header.getView(), 0);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setEnableInterceptEventWhileLoading(boolean intercept) {
        interceptWhileLoading = intercept;
    }

    /** Whether a refresh is running. */
    public boolean isRefreshing() {
        return refreshing;
    }

    /** Whether a load-more is running. */
    public boolean isLoadingMore() {
        return loadingMore;
    }

    /** Starts a refresh as if the user had pulled down. */
    public void autoRefresh() {
        if (refreshing || loadingMore) {
            return;
        }
        refreshing = true;
        showHeader(true);
        if (listener != null) {
            listener.onRefreshing();
        }
    }

    private void loadMore() {
        if (refreshing || loadingMore) {
            return;
        }
        loadingMore = true;
        if (listener != null) {
            listener.onLoadingMore();
        }
    }

    /** Ends a refresh or load-more at once. */
    public void finishRefresh() {
        refreshing = false;
        loadingMore = false;
        showHeader(false);
    }

    /** Ends a refresh or load-more; the header stays for delay ms only when it succeeded. */
    public void finishRefresh(boolean success, long delay) {
        refreshing = false;
        loadingMore = false;
        if (success && delay > 0 && header != null) {
            postDelayed(() -> {
                if (!refreshing) {
                    showHeader(false);
                }
            }, delay);
        } else {
            showHeader(false);
        }
    }

    private void showHeader(boolean show) {
        if (header != null) {
            header.getView().setVisibility(show ? VISIBLE : GONE);
            header.onRefreshing(show);
        }
    }

    private View content() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (header == null || child != header.getView()) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if ((refreshing || loadingMore) && interceptWhileLoading) {
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            View content = content();
            if (content == null) {
                return false;
            }
            return (dy > touchSlop && !content.canScrollVertically(-1))
                    || (dy < -touchSlop && !content.canScrollVertically(1));
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || loadingMore) {
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop) {
                autoRefresh();
            } else if (dy < -touchSlop) {
                loadMore();
            }
        }
        return true;
    }
}
