/*
 * Load stages WebViewFragment passes to handleLoadState from its WebView callbacks.
 */
package cn.melrenia.qjm.ui.base;

/**
 * 页面加载状态
 */
public enum LoadState {
    LOADING, DATA_LOAD_SUCCESS, DATA_LOAD_FAIL
}
