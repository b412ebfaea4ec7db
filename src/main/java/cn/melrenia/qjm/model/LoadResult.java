package cn.melrenia.qjm.model;

/**
 * The outcome of handling one loaded page.
 */
public class LoadResult {
}
