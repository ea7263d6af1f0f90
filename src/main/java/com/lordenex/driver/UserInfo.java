/*
 * Application subclass that keeps a user name and password in memory; both start as empty strings.
 */
package com.lordenex.driver;

import android.app.Application;

public class UserInfo extends Application {
    private String UserName = "";
    private String UserPWD = "";

    public void setUser(String UsersNO) {
        this.UserName = UsersNO;
    }

    public String getUser_2() {
        return UserName;
    }

    public void setUserPassWord(String PWD) {
        this.UserPWD = PWD;
    }

    public String getUserPassWord() {
        return UserPWD;
    }
}
