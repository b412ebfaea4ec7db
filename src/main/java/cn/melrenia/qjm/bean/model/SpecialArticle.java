package cn.melrenia.qjm.bean.model;

import cn.melrenia.qjm.model.entity.base.ListItem;

/**
 * 专题文章: one article listed in a special topic.
 */
public class SpecialArticle extends ListItem {
    private int catalog;

    public int getCatalog() {
        return catalog;
    }
}
