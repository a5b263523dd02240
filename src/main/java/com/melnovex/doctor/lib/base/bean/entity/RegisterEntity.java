package com.melnovex.doctor.lib.base.bean.entity;

/**
 * 注册结果: userType 0 新帐号, else the status of an existing one
 */
public class RegisterEntity {
    public String userType;
    public String doctorId;
    public String noPassReason;
}
