package cn.melrenia.qjm.model;

/**
 * The signed-in user as the app stores it.
 */
public class UserSession {
    private final int userId;
    private final String userName;

    public UserSession(int userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
