/*
 * Stand-in for the LoadingLayout library (not served): wraps the content and shows one of four
 * states over it: content, loading, empty or error (with a retry button). Only the members the
 * app calls are here, under the names the app calls them.
 */
package ezy.ui.layout;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingLayout extends FrameLayout {
    private final ProgressBar progress;
    private final TextView emptyText;
    private final LinearLayout errorView;
    private final TextView errorText;
    private final Button retryButton;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = new ProgressBar(context);
        emptyText = new TextView(context);
        emptyText.setText("暂无数据");
        errorView = new LinearLayout(context);
        errorView.setOrientation(LinearLayout.VERTICAL);
        errorView.setGravity(Gravity.CENTER);
        errorText = new TextView(context);
        retryButton = new Button(context);
        retryButton.setText("重试");
        errorView.addView(errorText);
        errorView.addView(retryButton);
        for (View v : new View[]{progress, emptyText, errorView}) {
            v.setVisibility(GONE);
            addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public void setProgressColor(int color) {
        progress.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** Sets the error message. */
    public LoadingLayout setErrorText(String message) {
        errorText.setText(message);
        return this;
    }

    /** Sets what the retry button does. */
    public LoadingLayout setRetryListener(OnClickListener listener) {
        retryButton.setOnClickListener(listener);
        return this;
    }

    /** Shows the content. */
    public void showContent() {
        show(null);
    }

    /** Shows the empty state. */
    public void showEmpty() {
        show(emptyText);
    }

    /** Shows the error state. */
    public void showError() {
        show(errorView);
    }

    /** Shows the loading state. */
    public void showLoading() {
        show(progress);
    }

    private void show(View state) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean own = child == progress || child == emptyText || child == errorView;
            child.setVisibility(own ? (child == state ? VISIBLE : GONE) : (state == null ? VISIBLE : GONE));
        }
    }
}
