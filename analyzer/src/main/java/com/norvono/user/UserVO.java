package com.norvono.user;

import java.io.Serializable;

/**
 * A user of the analyzer. The preferences are the user's stored settings as one string.
 */
public class UserVO implements Serializable {
    private long id;
    private String userName;
    private String preferences;

    public UserVO(long id, String userName, String preferences) {
        this.id = id;
        this.userName = userName;
        this.preferences = preferences;
    }

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getPreferences() {
        return preferences;
    }

    public void setPreferences(String preferences) {
        this.preferences = preferences;
    }
}
