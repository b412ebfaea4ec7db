/*
 * Provides a tab view pager fragment that inflates its root view from a playlist layout only once
 * and then reuses it whenever the view is recreated. It keeps its own copy of the tab titles,
 * taken just before the parent class builds the tabs.
 */
package cn.melrenia.qjm.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.ui.fragment.DefaultViewPagerTabFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 集成了播放列表的tabview pager列表
 */

public class BasePlayListTabViewPagerFragment extends DefaultViewPagerTabFragment {

	protected List<String> tabTitles;

	/**
	 * 初始化Tab
	 */
	@Override
	protected void initTabs() {
		// The ArrayList copy holds titleList's entries as they were when the tabs were built, so
		// later changes to titleList do not show up in tabTitles.
		tabTitles = new ArrayList<String>(titleList);
		super.initTabs();
	}


	@Override
	public void j0(@Nullable Bundle savedInstanceState) {
		super.j0(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		this.inflater = inflater;

		// 已创建过的视图先从原父布局中移除再复用
		if (rootView != null) {
			// A view can have only one parent, so the cached rootView must be detached before it
			// is returned again, or attaching it would throw.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(
					R.layout.fragment_playerlist_viewpager_base, container,
					false);
			// setupViewPager runs only on the first inflation, so the pager is wired once for the
			// cached view.
			setupViewPager();
		}
		return rootView;
	}

}
