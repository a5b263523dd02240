package com.melnovex.doctor.lib.base.bean.entity;

/**
 * 提交认证的结果; its fields are not read here.
 */
public class AuthenticateEntity {
}
