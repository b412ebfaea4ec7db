package cn.melrenia.qjm.model.response.base;

import cn.melrenia.qjm.model.entity.base.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 接口返回: one page of a list, with the server's code and the list's whole size. The list screens
 * hand it on as their item type, so it is a ListItem too.
 */
public class ApiResponse<T> extends ListItem {
    private int code;
    private int total;
    private List<T> list = new ArrayList<>();

    public int getCode() {
        return code;
    }

    public int getTotal() {
        return total;
    }

    public List<T> getList() {
        return list;
    }
}
