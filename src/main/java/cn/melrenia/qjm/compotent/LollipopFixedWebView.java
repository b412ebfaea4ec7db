/*
 * Provides a WebView whose constructors, on API levels 21 and 22 only, give the parent a context
 * built from an empty Configuration; on every other level the caller's context is passed through
 * unchanged.
 */
package cn.melrenia.qjm.compotent;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView extends WebView {

    /**
     * Static so it can run inside the super(...) argument list, before the instance exists.
     */
    private static Context wrapContext(Context context) {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1
                ? context.createConfigurationContext(new Configuration()) : context;
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(wrapContext(context), attrs);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(wrapContext(context), attrs, defStyleAttr);
    }

}
