/*
 * Base for screens that show a server list page by page. onCreateView builds the adapter and the
 * API from the subclass, loads page 0, and then asks for the next page whenever the last row
 * scrolls into view; a pull-down reloads page 0 and skips the cache. Each load calls getPage on a
 * new thread and posts the result back to the main thread, where show replaces or appends the
 * adapter's items. The loading and ended flags keep at most one load running and stop paging after
 * the last item.
 */
package cn.melrenia.qjm.ui.fragment.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.melrenia.qjm.ApiException;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.ItemListAdapter;
import cn.melrenia.qjm.model.entity.ItemList;
import cn.melrenia.qjm.model.entity.base.ListItem;
import cn.melrenia.qjm.model.response.base.ApiResponse;
import cn.melrenia.qjm.ui.api.ListApi;
import cn.melrenia.qjm.util.CommonUtil;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

/**
 * 列表 Fragment: loads its list page after page through its API as the user scrolls to the end;
 * each page has its own cache key. Pulling the list down refreshes it.
 */
public abstract class BaseListFragment<T extends ListItem, L extends ItemList<T>, D extends ApiResponse,
        A extends ItemListAdapter<T>> extends Fragment {
    protected String cacheKey;
    protected int pageIndex = 0;
    protected int pageSize = 20;
    protected A adapter;
    private ListApi api;
    private SmoothRefreshLayout refreshLayout;
    private boolean loading;
    private boolean ended;
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected abstract int getLayoutId();

    protected abstract void buildCacheKey();

    protected abstract ListApi createApi();

    protected abstract A createAdapter();

    protected abstract Class getDataClass();

    /** Called when a page comes back with no items. */
    public abstract void onDataEmpty();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        ListView list = root.findViewById(R.id.list);
        adapter = createAdapter();
        api = createApi();
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // total > 0 skips the empty list shown before the first page arrives; the flags
                // block a second request while one is pending and stop paging once everything is
                // shown.
                if (total > 0 && first + visible >= total && !loading && !ended) {
                    load(pageIndex + 1, false);
                }
            }
        });
        refreshLayout = root.findViewById(R.id.lvRefLayer);
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadingMore() {
                // Later pages come as the list scrolls; pulling up past the end only ends the pull.
                refreshLayout.finishRefresh();
            }

            @Override
            public void onRefreshing() {
                onRefresh();
            }
        });
        load(0, false);
        return root;
    }

    /** Loads the first page anew from the server. */
    protected void onRefresh() {
        ended = false;
        load(0, true);
    }

    private void load(final int page, final boolean refresh) {
        loading = true;
        // pageIndex is set before buildCacheKey so the subclass can fold the page number into the
        // key; the key is copied to a local so the thread uses this page's key even if cacheKey
        // changes later.
        pageIndex = page;
        buildCacheKey();
        final String key = cacheKey;
        new Thread(() -> {
            try {
                // With refresh true, getPage skips the cached copy. The raw Class from
                // getDataClass is cast to D here, so it must name D's class.
                final D result = (D) api.getPage(key, getArguments(), page, pageSize, refresh, getDataClass());
                handler.post(() -> show(page, result));
            } catch (final ApiException e) {
                handler.post(() -> {
                    loading = false;
                    refreshLayout.finishRefresh();
                    // The fragment may have been detached while the request ran, so the toast is
                    // shown only while it is added.
                    if (isAdded()) CommonUtil.showToast(getContext(), e.getMessage(), 3000);
                });
            }
        }).start();
    }

    private void show(int page, D result) {
        loading = false;
        refreshLayout.finishRefresh();
        // Page 0, from the first load or a refresh, replaces the list instead of appending to it.
        if (page == 0) {
            adapter.getItems().clear();
        }
        if (result.getList().isEmpty()) {
            ended = true;
            onDataEmpty();
        } else {
            adapter.getItems().addAll(result.getList());
            // Example: with total 45 and pageSize 20, the list holds 20 and then 40 items with
            // ended false, then 45 with ended true.
            ended = adapter.getItemCount() >= result.getTotal();
        }
        adapter.notifyDataSetChanged();
    }
}
