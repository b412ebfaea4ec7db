/*
 * Base for screens that show one web page. onCreateView inflates the subclass layout, and
 * initViews finds R.id.webview, turns on JavaScript and maps the page callbacks to LoadState
 * values. The "url" argument is then loaded after being resolved through the app settings.
 * handleLoadState shows R.id.load_error only on failure, and releaseHandlers is a hook run as the
 * view is destroyed.
 */
package cn.melrenia.qjm.ui.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;

/**
 * 网页 Fragment: shows the page whose address is the "url" argument (through the server setting)
 * and tells its subclasses how the load goes; a failed load shows the error text.
 */
public abstract class WebViewFragment extends Fragment {
    protected View rootView;
    protected WebView webView;

    public abstract int getLayoutResId();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResId(), container, false);
        // Must run before loadUrl, since it assigns webView; the layout must hold both
        // R.id.webview and R.id.load_error.
        initViews();
        // With no arguments or no url, the WebView stays empty.
        String url = getArguments() == null ? null : getArguments().getString("url");
        if (url != null) {
            webView.loadUrl(AppContext.getInstance().getSettings().resolve(url));
        }
        return rootView;
    }

    protected void initViews() {
        webView = rootView.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                handleLoadState(LoadState.LOADING);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                handleLoadState(LoadState.DATA_LOAD_SUCCESS);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the page itself shows the error view; a broken image or script
                // inside the page does not.
                if (request.isForMainFrame()) {
                    handleLoadState(LoadState.DATA_LOAD_FAIL);
                }
            }
        });
    }

    protected void handleLoadState(LoadState state) {
        rootView.findViewById(R.id.load_error).setVisibility(state == LoadState.DATA_LOAD_FAIL ? View.VISIBLE : View.GONE);
    }

    /** Stops the fragment's background work. */
    protected void releaseHandlers() {
    }

    @Override
    public void onDestroyView() {
        // Runs before super, so subclass work stops while the views still exist.
        releaseHandlers();
        super.onDestroyView();
    }
}
