/*
 * Holds a user name and password together; both are set only by the constructor, and the class is
 * Serializable so the pair can be passed in serialized form.
 */
package com.norvono.security;

import java.io.Serializable;

/**
 * The signed-in user's name and password.
 */
public class UserInfo implements Serializable {
    private String userName;
    private String password;

    public UserInfo(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
