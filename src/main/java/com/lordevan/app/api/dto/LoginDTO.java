/*
 * Holds seven string fields for login-related requests: access and refresh tokens, old and new
 * passwords, and a phone, user name and password. Callers fill only the fields a given request
 * needs, and the class applies no checks, so unset fields stay null.
 */
package com.lordevan.app.api.dto;

import com.lordevan.app.api.vo.BaseVO;

public class LoginDTO extends BaseVO {

    /**
     * 登录用户AccessToken
     */
    private String AccessToken;

    /**
     * 登录用户RefreshToken
     */
    private String RefreshToken;

    /**
     * 用户旧密码
     */
    private String oldPassWord;

    /**
     * 用户新密码
     */
    private String newPassWord;

    /**
     * 用户手机号码
     */
    private String UserPhone;

    /**
     * 用户账号
     */
    private String UserName;

    /**
     * 用户密码
     */
    private String UserPassWord;

    /**
     * Both tokens are plain strings; this class neither parses nor checks them.
     */
    public String getAccessToken() {
        return AccessToken;
    }

    public void setAccessToken(String accessToken) {
        AccessToken = accessToken;
    }

    public String getRefreshToken() {
        return RefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        RefreshToken = refreshToken;
    }

    /**
     * The old and new passwords are separate from UserPassWord, so setting one never changes the
     * others.
     */
    public String getOldPassWord() {
        return oldPassWord;
    }

    public void setOldPassWord(String oldPassWord) {
        this.oldPassWord = oldPassWord;
    }

    public String getNewPassWord() {
        return newPassWord;
    }

    public void setNewPassWord(String newPassWord) {
        this.newPassWord = newPassWord;
    }

    public String getUserPhone() {
        return UserPhone;
    }

    public void setUserPhone(String userPhone) {
        UserPhone = userPhone;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getUserPassWord() {
        return UserPassWord;
    }

    public void setUserPassWord(String userPassWord) {
        UserPassWord = userPassWord;
    }
}
