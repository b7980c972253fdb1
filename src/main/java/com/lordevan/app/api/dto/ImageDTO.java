/*
 * Holds an image as Base64 text together with its size as a string; nothing here checks that the
 * two agree.
 */
package com.lordevan.app.api.dto;

import com.lordevan.app.api.vo.BaseVO;

public class ImageDTO extends BaseVO {
    private String ImgBase64;
    private String ImgSize;

    public String getImgBase64() {
        return ImgBase64;
    }

    public void setImgBase64(String imgBase64) {
        ImgBase64 = imgBase64;
    }

    public String getImgSize() {
        return ImgSize;
    }

    public void setImgSize(String imgSize) {
        ImgSize = imgSize;
    }
}
