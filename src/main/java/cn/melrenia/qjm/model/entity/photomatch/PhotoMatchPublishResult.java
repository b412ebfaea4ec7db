package cn.melrenia.qjm.model.entity.photomatch;

import cn.melrenia.qjm.model.response.base.ApiResponse;

/**
 * 发布结果: a page of a contest's result categories.
 */
public class PhotoMatchPublishResult extends ApiResponse<PhotoMatchDetail> {
}
