/*
 * Holds a login result: an access token, its expiry time as a string, and a refresh token. Setters
 * store values unchanged, so the expiry is not parsed and the tokens are not checked for null or
 * format.
 */
package com.lordevan.app.api.vo;

public class LoginVO extends BaseVO {

    /**
     * (登录接口的AccessToken)
     */
    private String AccessToken;

    /**
     * (过期时间)
     */
    private String ExpirationTime;

    /**
     * AccessToken刷新
     */
    private String RefreshToken;

    public String getAccessToken() {
        return AccessToken;
    }

    public void setAccessToken(String accessToken) {
        this.AccessToken = accessToken;
    }

    public String getExpirationTime() {
        return ExpirationTime;
    }

    public void setExpirationTime(String expirationTime) {
        this.ExpirationTime = expirationTime;
    }

    public String getRefreshToken() {
        return RefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.RefreshToken = refreshToken;
    }
}
