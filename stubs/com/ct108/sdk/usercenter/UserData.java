// Stand-in for the sign-in SDK (com.ct108.sdk.usercenter): the account that the sign-in server
// answered with. Its caller puts the account in; there is none built in.
package com.ct108.sdk.usercenter;

public class UserData {
    private static final UserData instance = new UserData();
    private int userId;
    private String userName;
    private String token;
    private int userType;
    private String thirdUserToken;

    public static UserData getInstance() {
        return instance;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getThirdUserToken() {
        return thirdUserToken;
    }

    public void setThirdUserToken(String thirdUserToken) {
        this.thirdUserToken = thirdUserToken;
    }
}
