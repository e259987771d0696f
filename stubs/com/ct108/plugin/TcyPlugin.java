// Stand-in for the game's plug-in host (com.ct108.plugin): keeps the signed-in user for the game.
package com.ct108.plugin;

public class TcyPlugin {
    private static final TcyPlugin instance = new TcyPlugin();
    private int userId;
    private String userName;
    private String token;

    public static TcyPlugin getInstance() {
        return instance;
    }

    public void setUserInfo(int userId, String userName, String token) {
        this.userId = userId;
        this.userName = userName;
        this.token = token;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }
}
