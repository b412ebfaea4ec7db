package cn.melrenia.qjm.model.entity.photomatch;

import cn.melrenia.qjm.model.response.base.ApiResponse;

/**
 * 图片列表: a page of photos.
 */
public class ImageListResult extends ApiResponse<ImageListItem> {
}
