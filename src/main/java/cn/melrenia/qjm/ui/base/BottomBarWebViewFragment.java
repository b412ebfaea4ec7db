/*
 * A web-view fragment whose layout adds a bottom toolbar. When data loading fails, it hides the
 * toolbar and releases its handlers and handler thread before the base class handles the state.
 * Releasing clears pending work and nulls each field.
 */
package cn.melrenia.qjm.ui.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrenia.qjm.R;

public class BottomBarWebViewFragment extends WebViewFragment
{
    protected LinearLayout bottomToolbar;
    protected HandlerThread handlerThread;
    protected Handler uiHandler;
    protected Handler workHandler;

    @Override
    protected void handleLoadState( LoadState state )
    {
        if ( state == LoadState.DATA_LOAD_FAIL )
        {
            // The toolbar is only assigned in initViews, so it may still be null here.
            if ( bottomToolbar != null )
            {
                bottomToolbar.setVisibility( View.INVISIBLE );
            }

            releaseHandlers();
        }

        super.handleLoadState( state );
    }

    @Override
    protected void releaseHandlers()
    {
        // Each step has its own catch, so a handler that was never created (a
        // NullPointerException) does not stop the others from being released. Fields already
        // nulled by an earlier call fall into the same catch.
        try
        {
            // A null token removes every pending callback and message on this handler.
            uiHandler.removeCallbacksAndMessages( null );
            uiHandler = null;
        }
        catch ( Exception ignore )
        {
        }
        try
        {
            workHandler.removeCallbacksAndMessages( null );
            workHandler = null;
        }
        catch ( Exception ignore )
        {
        }
        try
        {
            // quit ends the thread's looper and drops messages it has not yet handled.
            handlerThread.quit();
            handlerThread = null;
        }
        catch ( Exception ignore )
        {
        }
    }


    @Override
    protected void initViews()
    {
        bottomToolbar = rootView.findViewById( R.id.bottom_toolbar );
        TextView commentCount = rootView.findViewById( R.id.comment_count );
        TextView starCount = rootView.findViewById( R.id.star_count );
        TextView shareCount = rootView.findViewById( R.id.share_count );
        super.initViews();
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.webview_with_bottombar_fragment;
    }
}
