/*
 * One set of submitted certification data, as queryPermission returns it; apart from type, its
 * fields share their names with the form fields that doctorPermission sends.
 */
package com.melnovex.doctor.lib.base.bean.entity;

/**
 * 提交过的认证资料
 */
public class AuditEntity {
    /**
     * 角色类型, as Utils.makeRole gives it
     */
    public String type;
    public String idCard;
    public String basicdocrType;
    public String qualtCertNo;
    public String qualtCertUrl1;
    public String qualtCertUrl2;
    public String titleCertNo;
    public String titleCertUrl1;
    public String titleCertUrl2;

    public String getType() {
        return type;
    }
}
