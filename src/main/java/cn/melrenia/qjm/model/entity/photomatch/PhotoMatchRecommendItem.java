package cn.melrenia.qjm.model.entity.photomatch;

import cn.melrenia.qjm.model.entity.base.ListItem;

/**
 * 推荐: one of the editors' recommendations.
 */
public class PhotoMatchRecommendItem extends ListItem {
}
