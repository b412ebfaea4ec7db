package cn.melrenia.qjm.model.entity.photomatch;

/**
 * 赛事类别: one category of a contest's published results.
 */
public class PhotoMatchDetail extends MatchItem {
}
