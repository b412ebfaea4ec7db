package cn.melrenia.qjm.ui.base;

/**
 * 加载动作. A message's arg1 carries the ordinal, which fromCode turns back into the action.
 */
public enum LoadAction {
    ACTION_INIT, ACTION_REFRESH, ACTION_LOADMORE, ACTION_SCROLL_TAB;

    public static LoadAction fromCode(int code) {
        return values()[code];
    }
}
