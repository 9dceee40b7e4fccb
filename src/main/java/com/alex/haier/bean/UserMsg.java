/*
 * Holds the logged-in user's nickname, ids, token, binding and visitor flags, and third-party
 * account details, mostly behind plain getters and setters. isVisitor() and isBindAcc() also
 * require LoginManager2 to report a login, so they return false after logout even if the stored
 * flags are still true. clear() resets the session fields but keeps a few values.
 */
package com.alex.haier.bean;

import app.account.flow.LoginManager2;

public class UserMsg {
    // 用户昵称
    public String name;
    // userId
    public String longUid;
    // userId
    public String uid;
    // token
    public String token;
    // 静默登录
    public boolean isSlient = false;
    // 邮箱是否绑定
    public boolean emailBand = false;
    // 账户是否绑定
    public boolean isAccountBand = false;
    // 是否注册同步
    public boolean isRegistEvent = false;
    // 是否是游客身份登录
    public boolean isVisitor = false;
    /**
     * Starts at 2, and clear() restores 2.
     */
    public int code = 2;
    // 第三方uid = openId
    public String thirdUid = null;
    // 第三方账户类型
    public String thirdAccountType = null;
    // 第三方账户昵称
    public String thirdNickName = null;

    public UserMsg() {

    }

    /**
     * Resets name, ids, token, the binding, register and visitor flags, and the third-party uid
     * and type. isSlient and thirdNickName keep their current values.
     */
    public void clear() {
        name = null;
        longUid = null;
        uid = null;
        token = null;
        emailBand = false;
        isAccountBand = false;
        isRegistEvent = false;
        isVisitor = false;
        code = 2;
        thirdAccountType = null;
        thirdUid = null;
    }

    public int getCode() {
        return code;
    }

    public String getLongUid() {
        return longUid;
    }

    public String getName() {
        return name;
    }

    public String getThirdAccountType() {
        return thirdAccountType;
    }

    public String getThirdNickName() {
        return thirdNickName;
    }

    public String getThirdUid() {
        return thirdUid;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Returns the raw flag regardless of login state, unlike isBindAcc().
     */
    public boolean isAccountBand() {
        return isAccountBand;
    }

    /**
     * 是否绑定账号
     */
    public boolean isBindAcc() {
        // For example, isAccountBand true while LoginManager2 reports no login returns false.
        return LoginManager2.getInstance().isLoggedIn() && isAccountBand;
    }

    public boolean isEmailBand() {
        return emailBand;
    }

    public boolean isRegistEvent() {
        return isRegistEvent;
    }

    public boolean isSlient() {
        return isSlient;
    }

    /**
     * Raw isVisitor true while logged out returns false here.
     */
    public boolean isVisitor() {
        return LoginManager2.getInstance().isLoggedIn() && isVisitor;
    }

    public void setAccountBand(boolean accountBand) {
        isAccountBand = accountBand;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setEmailBand(boolean emailBand) {
        this.emailBand = emailBand;
    }

    public void setLongUid(String longUid) {
        this.longUid = longUid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRegistEvent(boolean registEvent) {
        isRegistEvent = registEvent;
    }

    public void setSlient(boolean slient) {
        isSlient = slient;
    }

    public void setThirdAccountType(String thirdAccountType) {
        this.thirdAccountType = thirdAccountType;
    }

    public void setThirdNickName(String thirdNickName) {
        this.thirdNickName = thirdNickName;
    }

    public void setThirdUid(String thirdUid) {
        this.thirdUid = thirdUid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVisitor(boolean visitor) {
        isVisitor = visitor;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, including the token.
        return "UserMsg{" +
                "name='" + name + '\'' +
                ", longUid='" + longUid + '\'' +
                ", uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                ", isSlient=" + isSlient +
                ", emailBand=" + emailBand +
                ", isAccountBand=" + isAccountBand +
                ", isRegistEvent=" + isRegistEvent +
                ", isVisitor=" + isVisitor +
                ", code=" + code +
                ", thirdUid='" + thirdUid + '\'' +
                ", thirdAccountType='" + thirdAccountType + '\'' +
                ", thirdNickName='" + thirdNickName + '\'' +
                '}';
    }
}
