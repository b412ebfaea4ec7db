package cn.melrenia.qjm.model.entity.base;

import java.io.Serializable;

/**
 * 列表条目: the base of every item a list screen shows.
 */
public class ListItem implements Serializable {
    private int id;
    private String title;
    private String date;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }
}
