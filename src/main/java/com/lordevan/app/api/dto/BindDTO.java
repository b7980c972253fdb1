/*
 * Carries what a client sends to link an account: a QQ OpenId, a WeChat OpenId, a plain OpenId,
 * and a user name, phone and password, all as strings with plain accessors. Nothing here validates
 * or requires any field, so any field left unset stays null.
 */
package com.lordevan.app.api.dto;

import com.lordevan.app.api.vo.BaseVO;

public class BindDTO extends BaseVO {

    /**
     * QQOpenId
     */
    private String QQOPenId;

    /**
     * 微信OpenId
     */
    private String WxOpenId;

    public String getQQOPenId() {
        return QQOPenId;
    }

    public void setQQOPenId(String QQOPenId) {
        this.QQOPenId = QQOPenId;
    }

    /**
     * The OPenId field read here is declared further down, below these accessors, which Java
     * allows because field order inside a class does not matter.
     */
    public String getOPenId() {
        return OPenId;
    }

    public void setOPenId(String OPenId) {
        this.OPenId = OPenId;
    }

    /**
     * OpenId
     */
    private String OPenId;

    /**
     * 用户名
     */
    private String UserName;

    /**
     * 手机号
     */
    private String UserPhone;

    /**
     * 密码
     */
    private String UserPassWord;

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getUserPhone() {
        return UserPhone;
    }

    public void setUserPhone(String userPhone) {
        UserPhone = userPhone;
    }

    public String getUserPassWord() {
        return UserPassWord;
    }

    public void setUserPassWord(String userPassWord) {
        UserPassWord = userPassWord;
    }

    public String getWxOpenId() {
        return WxOpenId;
    }

    public void setWxOpenId(String wxOpenId) {
        WxOpenId = wxOpenId;
    }
}
