/*
 * A hospital from queryHospital that can travel in a Parcel. equals and hashCode both use only id,
 * so collections find a hospital by its id whatever its name, type or address.
 */
package com.melnovex.doctor.lib.base.bean.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 医院; type 1-4, see Utils.makeRole
 */
public class Hospital implements Parcelable {
    String id;
    String name;
    String type;
    String address;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    /**
     * 同一家医院: the same id
     */
    @Override
    public boolean equals(Object o) {
        // Needs a non-null id on this side, and name, type and address are ignored. Example: two
        // instances with id "7" and different names are equal.
        return o instanceof Hospital && id != null && id.equals(((Hospital) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the reads in createFromParcel: id, name, type, address.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(address);
    }

    public static final Creator<Hospital> CREATOR = new Creator<Hospital>() {
        @Override
        public Hospital createFromParcel(Parcel in) {
            Hospital hospital = new Hospital();
            hospital.id = in.readString();
            hospital.name = in.readString();
            hospital.type = in.readString();
            hospital.address = in.readString();
            return hospital;
        }

        @Override
        public Hospital[] newArray(int size) {
            return new Hospital[size];
        }
    };
}
