/*
 * Keeps the logged-in doctor as Gson JSON through SPUtils under "doctor_", while isLogin reads
 * only the separate "login_" flag. refreshDoctorLocal reads the doctor, changes one field and
 * saves it back; logout clears both keys, then opens the login screen. It also maps a role and
 * hospital type to a role code and builds a list divider and an upload part.
 */
package com.melnovex.doctor.lib.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.melnovex.doctor.lib.base.bean.entity.DoctorInLogin;
import com.pelveto.lib.utils.SPUtils;

import java.io.File;
import java.lang.reflect.Method;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class Utils {
    private static final Gson GSON = new Gson();

    /**
     * 保存登录的医生
     */
    public static void saveDoctor(DoctorInLogin doctor) {
        SPUtils.putString("doctor_", GSON.toJson(doctor));
    }

    public static DoctorInLogin getLoginDoctor() {
        return GSON.fromJson(SPUtils.getString("doctor_"), DoctorInLogin.class);
    }

    public static String getDoctorId() {
        // Expects a saved doctor, since the result of getLoginDoctor is used without a check.
        return getLoginDoctor().getDoctorId();
    }

    public static boolean isLogin() {
        return SPUtils.getBoolean("login_");
    }

    /**
     * 用 setter 更新保存的医生
     */
    public static void refreshDoctorLocal(Object value, String setterName) {
        DoctorInLogin doctor = getLoginDoctor();
        try {
            // Every public method, inherited ones too, that is named setterName and takes one
            // parameter is called; with no match the doctor is saved unchanged. Example: ("hi",
            // "setDoctorDetail") sets doctorDetail to "hi".
            for (Method method : DoctorInLogin.class.getMethods()) {
                if (method.getName().equals(setterName) && method.getParameterTypes().length == 1) {
                    method.invoke(doctor, value);
                }
            }
        } catch (ReflectiveOperationException e) {
            // Wrapped with the setter name as message, and nothing is saved; a wrong argument type
            // makes invoke throw IllegalArgumentException directly instead.
            throw new IllegalArgumentException(setterName, e);
        }
        saveDoctor(doctor);
    }

    /**
     * 退出登录, back to the login screen, which finishes all others
     */
    public static void logout(Context context, Bundle extras) {
        SPUtils.remove("login_");
        SPUtils.remove("doctor_");
        // LoginActivity is named by string, so moving or renaming it fails only when this runs;
        // NEW_TASK lets a context that is not an Activity start it.
        Intent intent = new Intent().setClassName(context, "com.melnovex.app.login.activity.LoginActivity")
                .putExtra("logout_", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Added after "logout_", so extras that carry that key override it.
        if (extras != null) intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * 角色类型, from the role (1 医生, 2 护士) and the hospital type
     */
    public static String makeRole(int roleId, String hospitalType) {
        final String NURSE = "03";
        final String DOCTOR_OR_LAB = "01";
        final String CLINIC = "02";
        final String NULL_HOSPITAL = "05";
        final String NURSING_HOME = "04";
        String typeFirst; // 一级类型
        // 角色 2 为护士
        if (roleId == 2) {
            typeFirst = NURSE;
        } else {
            // Checked before the switch, because switching on a null String throws. Example: (1,
            // "3") gives "05", (1, "9") and (1, "") give "01", (2, "4") gives "03".
            if (TextUtils.isEmpty(hospitalType)) {
                typeFirst = DOCTOR_OR_LAB;
            } else {
                switch (hospitalType) {
                    case "1":
                        typeFirst = DOCTOR_OR_LAB;
                        break;
                    case "2":
                        typeFirst = CLINIC;
                        break;
                    case "3":
                        typeFirst = NULL_HOSPITAL;
                        break;
                    case "4":
                        typeFirst = NURSING_HOME;
                        break;
                    default:
                        typeFirst = DOCTOR_OR_LAB;
                        break;
                }
            }
        }
        return typeFirst;
    }

    public static RecyclerView.ItemDecoration createItemDecoration(Context context) {
        return new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
    }

    /**
     * 图片的 multipart part, from the file that the picker copied
     */
    public static MultipartBody.Part createFilePart(Context context, Uri uri) {
        File file = new File(uri.getPath());
        return MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("image/*"), file));
    }
}
