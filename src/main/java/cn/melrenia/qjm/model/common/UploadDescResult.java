package cn.melrenia.qjm.model.common;

/**
 * 描述上传结果: how many descriptions the server stored.
 */
public class UploadDescResult {
    private int count;

    public int getCount() {
        return count;
    }
}
