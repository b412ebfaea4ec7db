package cn.melrenia.qjm.model.entity.photomatch;

import cn.melrenia.qjm.model.response.base.ApiResponse;

/**
 * 推荐列表: a page of recommendations.
 */
public class PhotoMatchRecommendPage extends ApiResponse<PhotoMatchRecommendItem> {
}
