/*
 * Start screen made of one TextView with 40 px padding on each side. onCreate opens LoginActivity
 * when Utils.isLogin is false. onResume runs again on coming back from that screen and sets the
 * text to the saved doctor's name or to 未登录.
 */
package com.melnovex.app.main;

import android.os.Bundle;
import android.widget.TextView;

import com.melnovex.app.login.activity.LoginActivity;
import com.melnovex.doctor.lib.base.Utils;
import com.pelveto.lib.base.BaseActivity;

/**
 * 启动页: opens the login screen when nobody is logged in, else shows who is.
 */
public class MainActivity extends BaseActivity {
    private TextView mTvDoctor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTvDoctor = new TextView(this);
        mTvDoctor.setPadding(40, 40, 40, 40);
        setContentView(mTvDoctor);
        if (!Utils.isLogin()) {
            startActivity(LoginActivity.class);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTvDoctor.setText(Utils.isLogin() ? "已登录: " + Utils.getLoginDoctor().doctorName : "未登录");
    }
}
