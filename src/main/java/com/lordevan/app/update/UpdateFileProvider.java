package com.lordevan.app.update;

import android.support.v4.content.FileProvider;

/**
 * 下载APP文件Provider
 */
public class UpdateFileProvider extends FileProvider {

}
