/*
 * Search results list that supplies its layout, API, adapter and response class to
 * BaseListFragment, and keys its cache on the search keywords and page index.
 */
package cn.melrenia.qjm.ui.fragment;

import android.os.BaseBundle;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.ItemListAdapter;
import cn.melrenia.qjm.model.entity.ItemList;
import cn.melrenia.qjm.model.entity.base.ListItem;
import cn.melrenia.qjm.model.response.ListResponse;
import cn.melrenia.qjm.ui.api.ListApi;
import cn.melrenia.qjm.ui.fragment.base.BaseListFragment;

/**
 * 搜索结果页面
 *
 */
public class SearchFragment extends BaseListFragment<ListItem, ItemList<ListItem>, ListResponse, ItemListAdapter<ListItem>> {

    @Override
    protected int getLayoutId() {
        return R.layout.search_main_fragment;
    }

    @Override
    protected void buildCacheKey() {

        BaseBundle bundle = getArguments();
        // For example, keywords "tea" and pageIndex 2 give "searchlist_tea_pageIndex_2"; with no
        // arguments or no keywords, "nonkey" is used.
        cacheKey = "searchlist_" + (bundle != null ? bundle.getString("keywords", "nonkey") : "nonkey") + "_pageIndex_" + pageIndex;
    }

    @Override
    protected ListApi createApi() {
        return new ListApi();
    }

    @Override
    protected ItemListAdapter<ListItem> createAdapter() {
        return new ItemListAdapter<>();
    }


    @Override
    public void onDataEmpty() {
    }

    @Override
    protected Class getDataClass() {
        return ListResponse.class;
    }


    @Override
    protected void onRefresh() {
        // Only delegates to the base refresh.
        super.onRefresh();
    }
}
