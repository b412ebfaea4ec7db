/*
 * Base activity for a pull-to-refresh RecyclerView list with a loading/error overlay. onCreate
 * injects views and then calls initConfig, initViews and initData in that order. The refresh and
 * load-more gestures set page under lock and call requestPage. requestPage aborts when the network
 * is down or the header is refreshing, and otherwise pauses Glide. Results reach the UI as
 * Messages on the Handler from createHandler, where what says success or failure, arg1 holds the
 * LoadAction code and obj holds the item. handleResult routes the item to a DataSink, and a
 * RequestCallback then updates page, Glide and the refresh or error views.
 */
package cn.melrenia.qjm.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.melrenia.qjm.ApiException;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.base.DataAdapter;
import cn.melrenia.qjm.compotent.smoothRefreshLayout.header.CustomMateriaHeader;
import cn.melrenia.qjm.model.LoadResult;
import cn.melrenia.qjm.model.entity.base.ListItem;
import cn.melrenia.qjm.util.Navigator;
import cn.melrenia.qjm.util.StringUtils;

import com.bumptech.glide.Glide;
import com.tencent.bugly.crashreport.CrashReport;

import ezy.ui.layout.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.extra.IRefreshView;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 下拉刷新列表基类
 */
public abstract class BasePullRefreshActivity<T extends ListItem, A extends DataAdapter<T>>  extends BaseActivity {
    public RecyclerView recyclerView;
    public SmoothRefreshLayout refreshLayout;
    protected LinearLayoutManager layoutManager;
    public LoadingLayout loadingLayout;
    public int loadCount = 0;
    /**
     * Page index used by load-more: 0 means nothing has been paged yet, a non-load-more success
     * resets it to 0, and a load-more success adds one.
     */
    private int page = 0;
    public A adapter;
    public List<T> items = new ArrayList<>();
    public List<T> backupItems = new ArrayList<>();
    private int pageSize = 20;
    /**
     * Used only as a number shown in the connection error message.
     */
    protected int requestId = 0;
    private final Object lock = new Object();
    public Handler handler;
    /**
     * Key whose cache state in scrollToTopOrLoad decides between an initial load and a refresh; it
     * is also shown in the error message.
     */
    public String cacheKey;
  /**
   * Interrupted and set to null when the activity is finishing or a request is aborted; if it is
   * null, the exception is caught and ignored.
   */
  protected Thread loadThread;

    private synchronized void incrementPage() {
        page++;
    }

    protected int getPageSize() {
        return pageSize;
    }

    protected abstract void initConfig();

    protected abstract void initData();

    protected void setPageSize(int pageSize) {
        // Non-positive sizes are ignored, so pageSize is always at least 1 (default 20).
        if (pageSize > 0) {
            this.pageSize = pageSize;
        }
    }


    protected IRefreshView createRefreshHeader() {
        return  new CustomMateriaHeader(this);
    }

  protected Handler createHandler(final RequestCallback callback, final DataSink sink) {
    // The no-argument Handler binds to the calling thread's Looper, so this must be called on a
    // thread that has one, normally the main thread, because handleMessage touches views.
    return new Handler() {
      @Override
      public void handleMessage(Message msg) {
        LoadAction action = LoadAction.fromCode(msg.arg1);
        try {
          loadingLayout.showContent();
          //加载完成
          if (msg.what >= 0) {
            // obj is cast to T, which is erased to ListItem, so a non-ListItem object throws
            // ClassCastException and goes to the catch, which calls onError.
            handleResult((T) msg.obj, action, sink);
            // Only LOADMORE gives isMore true and only INIT gives isInit true; REFRESH and
            // SCROLL_TAB give false, false, which resets page to 0.
            callback.onSuccess(action == LoadAction.ACTION_LOADMORE, action == LoadAction.ACTION_INIT);
          } else if (msg.what < 0) {
            callback.onError(ApiException.wrap(new RuntimeException("无法连接到服务器，请检查网络连接或者稍后再试\n详细信息：.编号："+requestId+"，CacheKey: "+cacheKey)));
          }
        }catch (Exception e){
          // Drops every message still queued on this handler so that stale results do not run
          // after a failure.
          removeCallbacksAndMessages(null); // 如果出错清除消息
          e.printStackTrace();
          LogUtil.e("这个捕获主要是因为下拉刷新还没有完成的时候，用户点击返回按键会崩溃:" + e.getMessage());
          callback.onError(e);
        }
      }
    };
  }

    /**
     * 数据处理
     * @param response
     */
    protected LoadResult handleResult(T response, LoadAction action, DataSink sink) {
        // INIT, REFRESH and SCROLL_TAB replace the sink's content and LOADMORE appends to it; a
        // null response leaves the sink unchanged, and the method always returns null.
        switch (action) {
            case ACTION_INIT:
            case ACTION_REFRESH:
            case ACTION_SCROLL_TAB:
                if (response != null) {
                    sink.replace(response);
                }
                break;
            case ACTION_LOADMORE:
                if (response != null) {
                    sink.append(response);
                }
                break;
        }
        return null;
    }


  @Override
    protected void onPause() {
        // Cleanup runs only when the activity is finishing, so a plain pause keeps its data and
        // pending messages; each step has its own try, so one failing step does not skip the
        // others.
        if (isFinishing()) {
            try {
                handler.removeCallbacksAndMessages(null);
            } catch (Exception e) {
                //忽略
            }

            // 中断加载线程
            try {
                loadThread.interrupt();
                loadThread = null;
            } catch (Exception e) {
                //忽略
            }
            try {
                if(refreshLayout!=null){
                    refreshLayout.finishRefresh();
                }
                // Both the activity's items and the adapter's dataList are cleared.
                items.clear();
                adapter.dataList.clear();
            } catch (Exception e) {
                //忽略
            }
        }
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are injected before initConfig, initViews and initData run, so subclasses can use
        // them; initData runs last, after the views are set up.
        x.view().inject(this);
        initConfig();
        initViews();
        initData();
    }

  protected void initViews() {
        loadingLayout = findViewById(R.id.emptyLoading);
        loadingLayout.setProgressColor(appContext.getColorCompat(getResources(),R.color.colorAccent));
        recyclerView = findViewById(R.id.lvList);
        refreshLayout = findViewById(R.id.lvRefLayer);
        refreshLayout.setEnableInterceptEventWhileLoading(true);
        // 如果没有手动设置Header,则自动设置一个Header
        if (refreshLayout.getHeaderView() == null) {
            refreshLayout.setHeaderView(createRefreshHeader());
        }

        layoutManager = new LinearLayoutManager(appContext);
        recyclerView.setLayoutManager(layoutManager);

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadingMore() {
                synchronized (lock) {
                    // Load-more never asks for page 0. From page 0 it requests page 1, whose
                    // success makes page 2, so the next load-more requests page 2.
                    page = page == 0 ? 1 : page;
                    requestPage(page, handler,LoadAction.ACTION_LOADMORE);
                }
            }

            @Override
            public void onRefreshing() {
                synchronized (lock) {
                    // A refresh always restarts from page 0.
                    page = 0;
                    requestPage(page, handler,LoadAction.ACTION_REFRESH); // 默认0为刷新
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            /**
             * 滚动状态改变时调用
             */
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                //未在滚动
                if (newState == RecyclerView.SCROLL_STATE_IDLE && BasePullRefreshActivity.this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    Glide.with(BasePullRefreshActivity.this).resumeRequests();
                } else if (BasePullRefreshActivity.this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    Glide.with(BasePullRefreshActivity.this).pauseRequests();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
            /**
             * 滚动时调用
             */
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }
    // 已加载过则滚动到顶部并刷新，否则进行初始加载
  public void scrollToTopOrLoad() {
      loadingLayout.showContent();
      // Whether data was loaded before is decided by the cache under cacheKey, not by items.
      if (!cacheManager.isCacheEmpty(cacheKey)) {
          // 已经刷新过
          if (refreshLayout.isRefreshing() || refreshLayout.isLoadingMore()) {
              Navigator.showToast(appContext, "正在加载中，请稍候...", 4000);
          } else {
              try {
                  // findFirstVisibleItemPosition returns -1 for an empty list, and 0 when already
                  // at the top, so in both cases no scroll happens.
                  if (layoutManager.findFirstVisibleItemPosition() > 0) {
                      recyclerView.scrollToPosition(0);

                  }
              } catch (Exception e) {
                  LogUtil.e("滚动到第一条时出错了:" + e.getMessage());
                  e.printStackTrace();
              }
              refreshLayout.autoRefresh();
          }
      } else {
          loadingLayout.showLoading();
          requestPage(0, handler, LoadAction.ACTION_INIT);
      }
  }
  public void onPageStart(){}
  public void onPageEnd(){}

  /**
   * 数据请求
   */

  protected synchronized void requestPage(int pageIndex, Handler avHandler, LoadAction action) {
      // 网络监测
      if (!appContext.isNetworkConnected()) {
          Navigator.showToast(appContext, getResources().getString(R.string.network_not_connected), 3000);
          // All abort steps share one try, so an exception skips the steps after it and is
          // ignored.
          try {
              refreshLayout.finishRefresh();
              avHandler.removeCallbacksAndMessages(null);
              loadThread.interrupt();
              loadThread = null;
          } catch (Exception e) {
              //忽略
          }
          return;
      }
      //Header正在刷新就return
      if (refreshLayout.isRefreshing()) {
          try {
              refreshLayout.finishRefresh();
              avHandler.removeCallbacksAndMessages(null);
              loadThread.interrupt();
              loadThread = null;
          } catch (Exception e) {
              //忽略
          }
          return;
      }
      // When neither check stops the request, image loading is paused here; both onSuccess and
      // onError resume it.
      Glide.with(this).pauseAllRequests();
  }
 //--------------------------------------------------------------------------------------------------//
  public abstract class DataSink{
    /**
     * Inner class bound to this activity, fed by handleResult: replace for INIT, REFRESH and
     * SCROLL_TAB, and append for LOADMORE, always with a non-null message object.
     */
    protected DataSink() {}

    protected abstract void append(Object data);

    protected abstract void replace(Object data);
  }
  /**
   *  异步回调触发
   */
  public abstract class RequestCallback {
    public void onSuccess(boolean isMore, boolean isInit) {
      LogUtil.e("--------------------onSuccess----------------- isLoadMore:" + isMore);
      Glide.with(BasePullRefreshActivity.this).resumeRequests();
      // A failed load-more leaves page unchanged, so the next load-more asks for the same page
      // again.
      if (!isMore) {
        page = 0;
      } else {
        incrementPage(); // 只在加载成功的情况下才递增
      }

      if(refreshLayout!=null){
        refreshLayout.finishRefresh(true, 2000);
      }
    }
    //加载失败
    public void onError(Throwable e) {
      LogUtil.e("--------------------onError-----------------");
      Glide.with(BasePullRefreshActivity.this).resumeRequests();
      // The error view is only considered while the header is still refreshing.
      if(refreshLayout!=null&&refreshLayout.isRefreshing()){
        refreshLayout.finishRefresh(false, 1000);
        // With an empty list and an ApiException, such as the wrapped connection error from the
        // handler, a full-screen error with retry is shown and the exception is reported to Bugly.
        // If items already exist, only a toast is shown and the existing data stays.
        if (loadingLayout != null && StringUtils.isEmpty(items) && e instanceof ApiException) { // 如果异常，恢复视图
          loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Retry starts a refresh through the layout and hides the error overlay.
              refreshLayout.autoRefresh();
              loadingLayout.showContent();
            }
          });
          loadingLayout.setErrorText("Opps...有错误发生了,我们会在第一时间检查该问题.");
          loadingLayout.showError();
          CrashReport.postCatchedException(e);
        } else if (items.size() > 0) {
          Navigator.showToast(appContext, "获取远程数据失败: " + e.getMessage(), 4000);
          e.printStackTrace();
        }
      }
      if(refreshLayout!=null){
        // Also runs when the header was not refreshing, so any remaining refresh or load-more
        // state ends.
        refreshLayout.finishRefresh(false, 2000);
      }
    }
  }
}
