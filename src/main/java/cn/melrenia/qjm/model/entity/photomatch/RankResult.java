package cn.melrenia.qjm.model.entity.photomatch;

import cn.melrenia.qjm.model.response.base.ApiResponse;

/**
 * 排行: a page of a rank.
 */
public class RankResult extends ApiResponse<RankItem> {
}
