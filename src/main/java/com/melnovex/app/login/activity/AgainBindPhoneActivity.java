/*
 * Shows the activity_again_bind_phone layout and nothing else, adding no listeners, intent extras
 * or requests on top of BaseActivity.
 */
package com.melnovex.app.login.activity;

import android.os.Bundle;

import com.melnovex.app.login.R;
import com.pelveto.lib.base.BaseActivity;

public class AgainBindPhoneActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_again_bind_phone);
    }
}
