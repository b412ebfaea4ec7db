package cn.melrenia.qjm.model.entity.photomatch;

import cn.melrenia.qjm.model.entity.base.ListItem;

/**
 * 评论: one comment on a photo, with its author.
 */
public class CommentItem extends ListItem {
    private int userId;
    private String userName;
    private String content;

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }
}
