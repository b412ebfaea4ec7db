package cn.melrenia.qjm.util;

/**
 * 文件名工具
 */
public class FileNameUtil {
    /** The last part of a path or address, without its query. */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        String name = path.replaceFirst("[?#].*$", "");
        return name.substring(name.lastIndexOf('/') + 1);
    }
}
