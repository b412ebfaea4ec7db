package cn.melrenia.qjm.model.entity.photomatch;

/**
 * 推荐详情: a page of the photos of one recommendation.
 */
public class PhotoMatchDetailPage extends ImageListResult {
}
