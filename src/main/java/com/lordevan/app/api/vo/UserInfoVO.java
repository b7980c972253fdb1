/*
 * Profile holder sent whole by API.updateUserInfo and returned in UserInfoResponse. Default Gson
 * leaves out null fields, so fields left unset are not written into the request. The two name
 * fields have no setters; they change only when a server reply is parsed.
 */
package com.lordevan.app.api.vo;

/**
 * 用户资料; ProvinceID/CityID 存地区的 F_EnCode, ProvinceName/CityName 由服务器填写
 */
public class UserInfoVO extends BaseVO {
    private String HeadImgUrl;//头像
    private String UserTrueName;//真实姓名
    /**
     * Stored as display text with its unit, not as a number.
     */
    private String UserAge;//年龄, 例如 18岁
    private String Email;//邮箱
    private String UserSex;//性别
    /**
     * The codes are AreaVO F_EnCode values, not F_Id. Changing one locally does not update
     * ProvinceName or CityName.
     */
    private String ProvinceID;//省份编码
    private String CityID;//城市编码
    /**
     * Read-only on the client; these stay stale until the next profile reply is parsed.
     */
    private String ProvinceName;//省份名称
    private String CityName;//城市名称
    /**
     * Both myopia levels are strings and are not parsed here.
     */
    private String MyopiaLevel;//右眼近视度数
    private String MyopiaLevelLeft;//左眼近视度数

    public String getHeadImgUrl() {
        return HeadImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        HeadImgUrl = headImgUrl;
    }

    public String getUserTrueName() {
        return UserTrueName;
    }

    public void setUserTrueName(String userTrueName) {
        UserTrueName = userTrueName;
    }

    public String getUserAge() {
        return UserAge;
    }

    public void setUserAge(String userAge) {
        UserAge = userAge;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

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

    public String getProvinceName() {
        return ProvinceName;
    }

    public String getCityName() {
        return CityName;
    }

    public String getMyopiaLevel() {
        return MyopiaLevel;
    }

    public void setMyopiaLevel(String myopiaLevel) {
        MyopiaLevel = myopiaLevel;
    }

    public String getMyopiaLevelLeft() {
        return MyopiaLevelLeft;
    }

    public void setMyopiaLevelLeft(String myopiaLevelLeft) {
        MyopiaLevelLeft = myopiaLevelLeft;
    }
}
