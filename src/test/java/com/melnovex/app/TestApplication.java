package com.melnovex.app;

import com.facebook.soloader.SoLoader;
import com.melnovex.app.main.DoctorApplication;

/**
 * Robolectric has no native library folder: SoLoader goes to test mode before Fresco starts.
 */
public class TestApplication extends DoctorApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
