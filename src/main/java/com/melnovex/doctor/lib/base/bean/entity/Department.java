/*
 * A department that can travel in a Parcel; Gson fills its fields from queryDeptList, and CREATOR
 * fills them from a Parcel.
 */
package com.melnovex.doctor.lib.base.bean.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 科室
 */
public class Department implements Parcelable {
    String id;
    String deptName;

    public String getId() {
        return id;
    }

    public String getDeptName() {
        return deptName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order that createFromParcel reads, so the two must change together.
        dest.writeString(id);
        dest.writeString(deptName);
    }

    /**
     * Android finds a Parcelable's creator through the static field named CREATOR.
     */
    public static final Creator<Department> CREATOR = new Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel in) {
            Department department = new Department();
            department.id = in.readString();
            department.deptName = in.readString();
            return department;
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };
}
