/*
 * Holds the server's reply to an upload request, one UploadedPhoto per file.
 */
package cn.melrenia.qjm.model.match.photo.upload;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片上传结果: each file's result.
 */
public class PhotoMatchUploadResult {
    private List<UploadedPhoto> photos = new ArrayList<>();

    public List<UploadedPhoto> getPhotos() {
        return photos;
    }
}
