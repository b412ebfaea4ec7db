package cn.melrenia.qjm.model.entity;

import cn.melrenia.qjm.model.entity.base.ListItem;

import java.util.ArrayList;

/**
 * 条目集合: the items a list has loaded so far.
 */
public class ItemList<T extends ListItem> extends ArrayList<T> {
}
