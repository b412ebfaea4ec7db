package cn.melrenia.qjm.model.match.photo.upload;

/**
 * 已上传图片: the server's result for one uploaded file.
 */
public class UploadedPhoto {
    private String fileName;
    private String url;
    private boolean success;

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSuccess() {
        return success;
    }
}
