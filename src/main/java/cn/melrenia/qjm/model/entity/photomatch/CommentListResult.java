package cn.melrenia.qjm.model.entity.photomatch;

import cn.melrenia.qjm.model.response.base.ApiResponse;

/**
 * 评论列表: a page of a photo's comments.
 */
public class CommentListResult extends ApiResponse<CommentItem> {
}
