/*
 * Single read-only HTML string, returned by API.about for the requested Key.
 */
package com.lordevan.app.api.vo;

/**
 * 服务器的网页内容
 */
public class WebDataVO extends BaseVO {
    private String F_Content;//HTML

    public String getF_Content() {
        return F_Content;
    }
}
