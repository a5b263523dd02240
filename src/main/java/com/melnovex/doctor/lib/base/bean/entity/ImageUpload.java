package com.melnovex.doctor.lib.base.bean.entity;

/**
 * 上传图片的结果: the picture's path on the server
 */
public class ImageUpload {
    public String fileUrl;
}
