/*
 * Groups a special topic's header image and intro with its articles; it is Serializable like the
 * articles, whose base ListItem is Serializable.
 */
package cn.melrenia.qjm.bean.model;

import java.io.Serializable;
import java.util.List;

/**
 * 专题: its image, its intro and its articles.
 */
public class SpecialTopic implements Serializable {
    private String image;
    private String intro;
    private List<SpecialArticle> articles;

    public String getImage() {
        return image;
    }

    public String getIntro() {
        return intro;
    }

    public List<SpecialArticle> getArticles() {
        return articles;
    }
}
