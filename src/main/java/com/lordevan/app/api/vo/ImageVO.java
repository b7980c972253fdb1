/*
 * Describes an image by an int id, a name and a URL string; nothing here checks or builds the URL.
 */
package com.lordevan.app.api.vo;

public class ImageVO extends BaseVO {
    private int Imageid;
    private String ImgName;
    private String ImgUrl;

    public int getImageid() {
        return Imageid;
    }

    public void setImageid(int imageid) {
        Imageid = imageid;
    }

    public String getImgName() {
        return ImgName;
    }

    public void setImgName(String imgName) {
        ImgName = imgName;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        ImgUrl = imgUrl;
    }
}
