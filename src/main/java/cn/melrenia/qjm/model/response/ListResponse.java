package cn.melrenia.qjm.model.response;

import cn.melrenia.qjm.model.entity.base.ListItem;
import cn.melrenia.qjm.model.response.base.ApiResponse;

/**
 * 列表返回: one page of posts.
 */
public class ListResponse extends ApiResponse<ListItem> {
}
