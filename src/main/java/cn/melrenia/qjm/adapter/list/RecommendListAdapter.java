package cn.melrenia.qjm.adapter.list;

import cn.melrenia.qjm.model.entity.photomatch.PhotoMatchRecommendItem;

/**
 * 推荐列表: the editors' recommendations by title.
 */
public class RecommendListAdapter<T extends PhotoMatchRecommendItem> extends PhotoMatchPublishAdapter<T> {
}
