/*
 * Checks mobile and ID card numbers against regular expressions that must match the whole string,
 * and null gives false.
 */
package com.pelveto.lib.utils;

/**
 * 正则校验
 */
public class RegularUtils {
    /**
     * 11 位大陆手机号
     */
    public static boolean isMobile(String s) {
        return s != null && s.matches("1[3-9]\\d{9}");
    }

    /**
     * 15 位或 18 位身份证号, 最后一位可以是 X
     */
    public static boolean isIDCard(String s) {
        return s != null && s.matches("\\d{15}|\\d{17}[\\dXx]");
    }
}
