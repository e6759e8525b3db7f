/*
 * Plain holder for the logged-in user's room, identity and stream addresses, with no validation
 * and no TLV annotations; every field starts null, and each setter stores its value as given.
 */
package com.quadatra.voicelive.sdk.model;

/**
 * 登录用户信息
 */
public class UserInfo {

    private String roomId;

    private String userId;

    private String userName;

    /**
     * 用户类型，数字字符串："1" 为主播，其他为听众
     */
    private String type;

    private String ext;

    /**
     * 注册后主播的推流地址
     */
    private String anchorPushUrl;

    /**
     * 注册后听众的拉流地址
     */
    private String anchorPullUrl;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Stored as text and never parsed here, so a check for the anchor type must compare the string
     * itself; "01" or " 1" does not equal "1".
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getAnchorPushUrl() {
        return anchorPushUrl;
    }

    public void setAnchorPushUrl(String anchorPushUrl) {
        this.anchorPushUrl = anchorPushUrl;
    }

    public String getAnchorPullUrl() {
        return anchorPullUrl;
    }

    public void setAnchorPullUrl(String anchorPullUrl) {
        this.anchorPullUrl = anchorPullUrl;
    }
}
