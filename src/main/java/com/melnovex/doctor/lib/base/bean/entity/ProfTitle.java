/*
 * A label and value pair for a professional title, filled by Gson.
 */
package com.melnovex.doctor.lib.base.bean.entity;

/**
 * 职称
 */
public class ProfTitle {
    String label;
    String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
