/*
 * Turns the hosted web view fragment's pull-up gesture into back navigation: once the parent has
 * built its views, the fragment's back listener calls onBackPressed.
 */
package cn.melrenia.qjm.ui.base;

/**
 * 上拉关闭WebViewActivity
 */
public abstract class PullUpCloseBaseWebViewActivity<T extends PullUpCloseWebViewFragment> extends BaseWebViewActivity<T> {
  @Override
  protected void initViews() {
    super.initViews();
    setupBackListener();
  }

  /**
   * 设置返回监听
   */
  protected void setupBackListener() {
    ((PullUpCloseWebViewFragment) webViewFragment).setBackListener(new PullUpCloseWebViewFragment.BackListener() {
      @Override
      public void onBack() {
        // Closes the activity just like the system back button would.
        PullUpCloseBaseWebViewActivity.this.onBackPressed();
      }
    });
  }


}
