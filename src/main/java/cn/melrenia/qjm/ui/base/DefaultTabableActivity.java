/*
 * Builds bottom-tab navigation from the top-level columns in tabSource, making each column one
 * page. A plain column becomes a one-item group, and a folder exposes its children as its group.
 * The results are stored in pageItems and pageGroups. The anonymous providers registered with the
 * base class read these two arrays later, so initBottomTabs must run after tabSource is set and
 * before any provider or getTabChildren is queried. Subclasses can alter icons through
 * decorateIcon.
 */
package cn.melrenia.qjm.ui.base;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

import column.Column;
import column.ColumnImages;
import column.ColumnList;
import column.ColumnTitle;
import icon.TabIcon;

/**
 * 为BaseTabableActivity设定一个默认的数据结构
 */
public abstract class DefaultTabableActivity extends BaseTabableActivity<Column> {
    /**
     * Must be assigned before initBottomTabs; otherwise a caught exception is reported and no tabs
     * are built.
     */
    protected ColumnList<Column> tabSource;
    /**
     * Maps each bottom position to its top-level column, read by the tab item provider.
     */
    protected SparseArray<Column> pageItems;
    /**
     * 页面章节组(pageIndex->List[tab])
     */
    protected SparseArray<List<Column>> pageGroups;


    /**
     * Relies on initBottomTabs having filled pageGroups, which is null until then.
     */
    @Override
    protected List getTabChildren(int pageIndex) {
        return pageGroups.get(pageIndex);
    }

    /**
     * 初始化底部导航
     */
    protected void initBottomTabs() {

        if (tabSource == null) {

            CrashReport.postCatchedException(new RuntimeException("捕获到栏目数据为空的错误，app无法运行.[ isRenter: " + isRenter + ", currentBottomIndex: " + currentBottomIndex + " ]"));

            return;
        }

        // Both arrays are keyed 0..len-1, matching the order of tabSource items.
        int len = tabSource.getItems().size();
        pageItems = new SparseArray<>(len);

        pageGroups = new SparseArray<>(len);

        for (int i = 0; i < len; i++) {

            Column tab = tabSource.getItems().get(i);
            // The folder flag is passed so that subclasses can pick a different icon for folders.
            tab.setIcon(decorateIcon(tab.getIcon(), tab.isFolder()));
            // A missing title falls back to the column's name.
            if (tab.getTitle() == null) {
                ColumnTitle title = new ColumnTitle();
                title.setText(tab.getName());
                tab.setTitle(title);
            }
            if (tab.getImages() == null) {
                // Both image entries get the same fixed URI when none are given.
                tab.setImages(new ColumnImages("res:///2131230850", "res:///2131230850"));
            }
            pageItems.put(i, tab);
            // For example, a plain column at index 2 maps to the group [column], while a folder at
            // index 3 maps to its own children list.
            if (!tab.isFolder()) {
                List<Column> list = new ArrayList<>(1);
                list.add(tab);
                pageGroups.put(i, list);
            } else {
                pageGroups.put(i, tab.getChildren());
            }
        }

        try {
            setPageCount(len);
            setTabItemProvider(new BaseTabableActivity.TabItemProvider<Column>() {
                @Override
                @NonNull
                public Column getItem(int index) {
                    return pageItems.get(index);
                }
            });
            // Registers one provider per page; each one looks up data by groupIndex, not by the
            // loop variable.
            for (int i = 0; i < len; i++) {
                addPageProvider(new BaseTabableActivity.PageProvider() {
                    @Nullable
                    @Override
                    public BaseViewPagerFragment getFragment(int fragmentPos) {
                        return null;
                    }

                    @Override
                    public int getPageId(int groupIndex, int childIndex) {
                        // For a plain column, only childIndex 0 exists in its group.
                        return pageGroups.get(groupIndex).get(childIndex).getId();
                    }

                    @Override
                    @NonNull
                    public String getTitle(int groupIndex, int childIndex) {
                        // Titles fall back to the name, as in the setup loop above.
                        if(null != pageGroups.get(groupIndex).get(childIndex).getTitle()){
                            return pageGroups.get(groupIndex).get(childIndex).getTitle().getText();
                        }
                        return pageGroups.get(groupIndex).get(childIndex).getName();
                    }

                });
            }
            // Runs only after the page count, item provider and all page providers are registered.
            buildTabs();
        } catch (Exception e) {

            // Any exception during setup is logged and swallowed, not rethrown.
            e.printStackTrace();
            LogUtil.e("在处理底部栏打开的时候出错了:" + e.getMessage() + ",如果重复出现，请删除app重新安装最新版");
        }
    }

    /**
     * By default returns the icon unchanged, so subclasses can override it as a hook.
     */
    protected TabIcon decorateIcon(TabIcon icon, boolean isFolder) {
        return icon;
    }
}
