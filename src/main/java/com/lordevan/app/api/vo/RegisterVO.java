/*
 * Has no accessors, so its three fields are reachable only by reflection such as Gson's.
 */
package com.lordevan.app.api.vo;

/**
 * 注册结果 (只由服务器填写)
 */
public class RegisterVO extends BaseVO {
    private int ID;
    private String UserName;
    private String UserPhone;
}
