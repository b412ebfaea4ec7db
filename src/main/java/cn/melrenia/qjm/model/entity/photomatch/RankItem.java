package cn.melrenia.qjm.model.entity.photomatch;

import cn.melrenia.qjm.model.entity.base.ListItem;

/**
 * 排行条目: one author's place in a rank, with the score it was ranked by.
 */
public class RankItem extends ListItem {
    private int rank;
    private int score;
    private User user;

    public static class User {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public int getRank() {
        return rank;
    }

    public int getScore() {
        return score;
    }

    public User getUser() {
        return user;
    }
}
