/*
 * Single holder, shared across the process, for the signed-in user's session and profile. getUser
 * returns the same instance every time, and screens read and write its fields through the
 * accessors. deleteUser resets the session and profile on logout, while version and deviceToken
 * survive it. No method is synchronized.
 */
package com.evmetia.advert.login.entity;

/**
 * 当前登录用户，全局唯一
 */
public class User {
    /**
     * Created eagerly when the class loads; the private constructor prevents any other instance.
     */
    private static final User user = new User();

    /**
     * False until setLogin(true). Only setLogin and deleteUser change it.
     */
    private boolean login;
    private String token;
    /**
     * Starts as an empty string rather than null, so it can be read before setVersion is called.
     */
    private String version = "";
    /**
     * This class has a getter for it but no setter, and deleteUser leaves it unchanged.
     */
    private String deviceToken;
    private String phone;
    private String headImg;
    private String nickName;
    private String level;
    private String invateCode;
    private String integral;
    private String profit;
    private String userID;
    private String cardNum;
    private String wxBindStatus;
    private String realNameStatus;
    private String realName;
    private String drawNum;
    private String messageStatus;

    private User() {
    }

    /**
     * Every caller gets this one object, so a change made by one screen is seen by all the others.
     */
    public static User getUser() {
        return user;
    }

    /**
     * 退出登录：清除登录状态与用户资料，版本号与设备号保留
     */
    public void deleteUser() {
        // token is set to an empty string, while the profile fields below are set to null. Code
        // that reads the token after logout therefore gets an empty string, not null.
        login = false;
        token = "";
        phone = null;
        headImg = null;
        nickName = null;
        level = null;
        invateCode = null;
        integral = null;
        profit = null;
        userID = null;
        cardNum = null;
        wxBindStatus = null;
        realNameStatus = null;
        realName = null;
        drawNum = null;
        messageStatus = null;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getInvateCode() {
        return invateCode;
    }

    public void setInvateCode(String invateCode) {
        this.invateCode = invateCode;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getProfit() {
        return profit;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getWxBindStatus() {
        return wxBindStatus;
    }

    public void setWxBindStatus(String wxBindStatus) {
        this.wxBindStatus = wxBindStatus;
    }

    public String getRealNameStatus() {
        return realNameStatus;
    }

    public void setRealNameStatus(String realNameStatus) {
        this.realNameStatus = realNameStatus;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setDrawNum(String drawNum) {
        this.drawNum = drawNum;
    }

    public String getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(String messageStatus) {
        this.messageStatus = messageStatus;
    }
}
