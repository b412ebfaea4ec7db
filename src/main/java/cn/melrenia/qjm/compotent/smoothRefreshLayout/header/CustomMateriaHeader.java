/*
 * Gives the refresh layout a header made of one centred indeterminate spinner, which onRefreshing
 * shows while a refresh runs and hides otherwise.
 */
package cn.melrenia.qjm.compotent.smoothRefreshLayout.header;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.melrenia.qjm.R;

import me.dkzwm.widget.srl.extra.IRefreshView;

/**
 * 下拉刷新头部: a spinner in the app's accent colour while the list refreshes.
 */
public class CustomMateriaHeader extends FrameLayout implements IRefreshView {
    private final ProgressBar progressBar;

    public CustomMateriaHeader(Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        // SRC_IN paints the accent colour over the spinner's drawn pixels and keeps their shape.
        progressBar.getIndeterminateDrawable().setColorFilter(
                context.getResources().getColor(R.color.colorAccent, context.getTheme()), PorterDuff.Mode.SRC_IN);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onRefreshing(boolean refreshing) {
        // INVISIBLE rather than GONE keeps the spinner's space, so the header keeps its size as it
        // toggles.
        progressBar.setVisibility(refreshing ? VISIBLE : INVISIBLE);
    }
}
