/*
 * Holds an account as returned for binding: a numeric ID, login tokens with their expiry time, and
 * profile details such as names, phone, password, avatar, sex, province, city, email, myopia
 * levels and creation time. It also holds the account state, the registration source and the QQ
 * and WeChat OpenIds. Only ID (long), UserState (boolean) and RegSource (int) are not strings;
 * dates, sex and myopia levels stay as text, and nothing here parses or converts them. Each field
 * has a plain getter and setter with no checks.
 */
package com.lordevan.app.api.vo;

public class BindVO extends BaseVO {

    /**
     * ID
     */
    private long ID;

    /**
     * 用户登录AccessToken
     */
    private String AccessToken;

    /**
     * 用户登录AccessToken过期时间
     */
    private String ExpirationTime;

    /**
     * 用户登录RefreshToken
     */
    private String RefreshToken;

    /**
     * 昵称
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

    /**
     * 真实姓名
     */
    private String UserTrueName;

    /**
     * 用户头像
     */
    private String HeadImgUrl;

    /**
     * 用户性别(0,未知;1,男;2,女)
     */
    private String UserSex;

    /**
     * 省份ID
     */
    private String ProvinceID;

    /**
     * 城市ID
     */
    private String CityID;

    /**
     * 邮箱
     */
    private String Email;

    /**
     * 近视度数
     */
    private String MyopiaLevel;

    /**
     * 创建时间
     */
    private String CreateTime;

    /**
     * 用户状态(0,启用;1,停用)
     */
    private boolean UserState;

    /**
     * 注册来源(IOS1,Android2,PC3)
     */
    private int RegSource;

    /**
     * 左眼近视度数
     */
    private String MyopiaLevelLeft;

    /**
     * QQOPenId
     */
    private String QQOPenId;

    /**
     * 微信OPenId
     */
    private String WXOPenId;

    /**
     * ID is a primitive long, so an unset value reads as 0 rather than null.
     */
    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getAccessToken() {
        return AccessToken;
    }

    public void setAccessToken(String accessToken) {
        AccessToken = accessToken;
    }

    /**
     * ExpirationTime is kept as text, so callers that compare it with the current time must parse
     * it themselves.
     */
    public String getExpirationTime() {
        return ExpirationTime;
    }

    public void setExpirationTime(String expirationTime) {
        ExpirationTime = expirationTime;
    }

    public String getRefreshToken() {
        return RefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        RefreshToken = refreshToken;
    }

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

    public String getUserTrueName() {
        return UserTrueName;
    }

    public void setUserTrueName(String userTrueName) {
        UserTrueName = userTrueName;
    }

    public String getHeadImgUrl() {
        return HeadImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        HeadImgUrl = headImgUrl;
    }

    /**
     * UserSex is a string even though its comment lists numeric codes, so callers compare text
     * such as "1" rather than an int.
     */
    public String getUserSex() {
        return UserSex;
    }

    public void setUserSex(String userSex) {
        UserSex = userSex;
    }

    public String getProvinceID() {
        return ProvinceID;
    }

    public void setProvinceID(String provinceID) {
        ProvinceID = provinceID;
    }

    public String getCityID() {
        return CityID;
    }

    public void setCityID(String cityID) {
        CityID = cityID;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getMyopiaLevel() {
        return MyopiaLevel;
    }

    public void setMyopiaLevel(String myopiaLevel) {
        MyopiaLevel = myopiaLevel;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    /**
     * UserState is a primitive boolean that defaults to false when never set, and its getter uses
     * the isX form for booleans.
     */
    public boolean isUserState() {
        return UserState;
    }

    public void setUserState(boolean userState) {
        UserState = userState;
    }

    public int getRegSource() {
        return RegSource;
    }

    public void setRegSource(int regSource) {
        RegSource = regSource;
    }

    /**
     * The left-eye level is stored apart from MyopiaLevel, and setting one leaves the other
     * unchanged.
     */
    public String getMyopiaLevelLeft() {
        return MyopiaLevelLeft;
    }

    public void setMyopiaLevelLeft(String myopiaLevelLeft) {
        MyopiaLevelLeft = myopiaLevelLeft;
    }

    public String getQQOPenId() {
        return QQOPenId;
    }

    public void setQQOPenId(String QQOPenId) {
        this.QQOPenId = QQOPenId;
    }

    /**
     * These accessors are spelled getWXOPenId and setWXOPenId, while BindDTO uses getWxOpenId, so
     * copying the WeChat OpenId between the two classes needs explicit calls.
     */
    public String getWXOPenId() {
        return WXOPenId;
    }

    public void setWXOPenId(String WXOPenId) {
        this.WXOPenId = WXOPenId;
    }
}
