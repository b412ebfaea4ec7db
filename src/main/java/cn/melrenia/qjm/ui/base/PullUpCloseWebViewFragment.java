/*
 * Web view fragment with a pull-up-to-close layout. Pulling up past the bottom, which the refresh
 * layout treats as load-more, asks the listener set through setBackListener to go back, while
 * pulling down to refresh does nothing. The refresh layout is looked up from rootView after the
 * parent's initViews.
 */
package cn.melrenia.qjm.ui.base;

import cn.melrenia.qjm.R;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

/**
 * 上拉关闭WebView Fragment
 */
public class PullUpCloseWebViewFragment extends WebViewFragment {
  private SmoothRefreshLayout refreshLayout;
  private BackListener backListener;

  @Override
  protected void initViews() {
    super.initViews();
    refreshLayout = rootView.findViewById(R.id.lvRefLayer);
    // onLoadingMore() forwards to backListener, and onRefreshing() does nothing.
    refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
      @Override
      public void onLoadingMore() {
        // setBackListener must be called before the first pull-up, since a null listener throws
        // here.
        backListener.onBack();
      }

      @Override
      public void onRefreshing() {
      }
    });
  }

  public void setBackListener(BackListener backListener) {
    this.backListener = backListener;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.webview_pullup_close_fragment;
  }

  public interface BackListener {
    public void onBack();
  }
}
