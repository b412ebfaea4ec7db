package cn.melrenia.qjm.model.entity.photomatch;

import cn.melrenia.qjm.model.entity.base.ListItem;

/**
 * 参赛作品: one photo entered in a contest, with its author and votes.
 */
public class MatchItem extends ListItem {
    private int authorId;
    private String author;
    private String url;
    private int votes;

    public int getAuthorId() {
        return authorId;
    }

    public String getAuthor() {
        return author;
    }

    public String getUrl() {
        return url;
    }

    public int getVotes() {
        return votes;
    }
}
