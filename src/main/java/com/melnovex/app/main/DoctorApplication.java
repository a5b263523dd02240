/*
 * Calls SPUtils.init and Fresco.initialize with the application as the process starts, before any
 * activity runs.
 */
package com.melnovex.app.main;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.pelveto.lib.utils.SPUtils;

public class DoctorApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SPUtils.init(this);
        Fresco.initialize(this);
    }
}
