/*
 * Identity verification screen that only inflates the activity_verify_identity layout when created
 * and holds no fields or logic of its own.
 */
package com.melnovex.app.login.activity;

import android.os.Bundle;

import com.melnovex.app.login.R;
import com.pelveto.lib.base.BaseActivity;

/**
 * @description: 验证身份
 */
public class   VerifyIdentityActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_identity);
    }
}
