package cn.melrenia.qjm.bean.model;

/**
 * 专题列表头部: the image and intro shown above a topic's articles.
 */
public class SpecialListModel {
    private String image;
    private String intro;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
}
