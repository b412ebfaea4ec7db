/*
 * Models one photo picked for the contest as it goes from a local file to an uploaded URL with a
 * description. isValid checks the file before upload, setUrl and the status bits record progress,
 * and toDescJson packs every item's url and desc into the single JSON string the description
 * request sends. Items compare and hash by path alone.
 */
package cn.melrenia.qjm.model.match.photo;

import cn.melrenia.qjm.ApiException;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待上传图片: a picked photo, its description and how far its upload got. Two items are equal when
 * they have the same path.
 */
public class PhotoMatchItem {
    /** The largest file accepted, 10 MB. */
    public static final long MAX_SIZE = 10L * 1024 * 1024;
    /**
     * Bit flags inside status, so one int holds both stages: 0 none, 1 file uploaded, 2
     * description stored, 3 both.
     */
    private static final int UPLOADED = 1;
    private static final int DESC_UPLOADED = 2;

    private final String fileName;
    private String path;
    private final long size;
    private int status;
    private String url;
    private String desc = "";

    public PhotoMatchItem(String fileName, String path, long size, int status) {
        this.fileName = fileName;
        this.path = path;
        this.size = size;
        this.status = status;
    }

    /** A jpg, png or gif file that exists, is not empty and is at most MAX_SIZE. */
    public boolean isValid() {
        // Locale.ROOT lower-casing lets PHOTO.JPG pass the pattern, and a null name becomes empty
        // and fails it. The pattern must match the whole name and needs a character before the
        // dot, so ".png" alone is refused.
        String name = fileName == null ? "" : fileName.toLowerCase(Locale.ROOT);
        return path != null && new File(path).isFile() && size > 0 && size <= MAX_SIZE
                && name.matches(".+\\.(jpe?g|png|gif)");
    }

    /** The descriptions of the uploaded photos as the server takes them. */
    public static String toDescJson(List<PhotoMatchItem> items, int categoryId, int userId) throws ApiException {
        try {
            JSONArray photos = new JSONArray();
            // Stops at the first item without a url, so every item needs setUrl from a successful
            // upload before this is called.
            for (PhotoMatchItem item : items) {
                if (item.url == null) {
                    throw new ApiException("图片未上传：" + item.fileName);
                }
                photos.put(new JSONObject().put("url", item.url).put("desc", item.desc));
            }
            return new JSONObject().put("categoryid", categoryId).put("userid", userId).put("photos", photos).toString();
        } catch (JSONException e) {
            throw new ApiException(e.getMessage(), e);
        }
    }

    public boolean isUploaded() {
        return (status & UPLOADED) != 0;
    }

    public void setUploaded(boolean uploaded) {
        // Example: status 3 with uploaded false gives 3 & ~1 = 2, keeping the description bit.
        status = uploaded ? status | UPLOADED : status & ~UPLOADED;
    }

    public boolean isDescUploaded() {
        return (status & DESC_UPLOADED) != 0;
    }

    public void setDescUploaded(boolean descUploaded) {
        status = descUploaded ? status | DESC_UPLOADED : status & ~DESC_UPLOADED;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public boolean equals(Object other) {
        // String.valueOf turns a null path into "null", so two items with null paths are equal.
        // hashCode uses the same value, so change the path with setPath only while the item is
        // outside a hash-based set or map.
        return other instanceof PhotoMatchItem && String.valueOf(path).equals(((PhotoMatchItem) other).path);
    }

    @Override
    public int hashCode() {
        return String.valueOf(path).hashCode();
    }
}
