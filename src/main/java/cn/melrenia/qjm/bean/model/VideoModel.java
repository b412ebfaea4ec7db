package cn.melrenia.qjm.bean.model;

/**
 * 视频新闻: an article with a thumbnail and a video address.
 */
public class VideoModel extends NewsModel {
    private String thumbnail;
    private String videoUrl;

    public String getThumbnail() {
        return thumbnail;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
