package cn.melrenia.qjm.model.entity.photomatch;

import cn.melrenia.qjm.model.entity.base.ListItem;

/**
 * 图片条目: one photo in an image list.
 */
public class ImageListItem extends ListItem {
    private MatchItem matchItem;

    public MatchItem getMatchItem() {
        return matchItem;
    }
}
