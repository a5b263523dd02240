/*
 * The logged-in doctor, which Gson in Utils writes to and reads from JSON, so its field names are
 * the JSON keys.
 */
package com.melnovex.doctor.lib.base.bean.entity;

/**
 * 登录的医生
 */
public class DoctorInLogin {
    public String doctorId;
    public String doctorName;
    /**
     * 1 已激活, 2 未认证, 3 未通过, 4 等待审核, 5 正常, 6 冻结
     */
    public String doctorStatus;
    public String idCard;
    public String noPassReason;
    /**
     * 个人简介
     */
    public String doctorDetail;
    /**
     * 聊天帐号和密码
     */
    public String imNo;
    public String imPass;

    public String getDoctorId() {
        return doctorId;
    }

    public String getDoctorStatus() {
        return doctorStatus;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getDoctorDetail() {
        return doctorDetail;
    }

    /**
     * The only setter here, so setDoctorDetail is the name that Utils.refreshDoctorLocal can use
     * to change a field.
     */
    public void setDoctorDetail(String doctorDetail) {
        this.doctorDetail = doctorDetail;
    }
}
