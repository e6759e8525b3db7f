/*
 * Holds one user's app, room, user and nickname identifiers plus an integer type, all set only
 * through the constructor and read back through getters.
 */
package com.quadatra.voicelive.sdk.account;

/**
 * 用户账户信息
 */
public final class AccountInfo {

    private String appId;
    private String roomId;
    private String userId;
    private String nickname;
    private int type;

    /**
     * Leaves every string null and type at 0, and with no setters such an instance stays that way.
     */
    public AccountInfo() {
    }

    public AccountInfo(String appId, String roomId, String userId, String nickname, int type) {
        this.appId = appId;
        this.roomId = roomId;
        this.userId = userId;
        this.nickname = nickname;
        this.type = type;
    }

    public final String getAppId() {
        return appId;
    }

    public final String getNickname() {
        return nickname;
    }

    public final String getUserId() {
        return userId;
    }

    public final String getRoomId() {
        return roomId;
    }

    /**
     * Prints type inside quotes like the strings, so a type of 2 shows as type='2'.
     */
    @Override
    public final String toString() {
        return "AccountInfo{" +
                "appId='" + appId + '\'' +
                ", roomId='" + roomId + '\'' +
                ", userId='" + userId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

}
