package cn.melrenia.qjm.bean.model;

import java.io.Serializable;

/**
 * 新闻: one article as the server gives it; count is 1 when it was found, else 0.
 */
public class NewsModel implements Serializable {
    private int count;
    private String title;
    private String from;
    private String date;
    private String content;
    private String author;
    private String summary;

    public int getCount() {
        return count;
    }

    /** The loaded article itself. */
    public NewsModel getData() {
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getFrom() {
        return from;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public String getAuthor() {
        return author;
    }

    public String getSummary() {
        return summary;
    }
}
