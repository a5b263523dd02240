/*
 * Edits the doctor's personal brief. When logged in, the field is prefilled from the stored
 * doctor, and the header's right button saves the text to the server and updates the local record.
 * When not logged in, the text goes back to the caller under "myBrief". Empty text is refused with
 * a toast in both cases.
 */
package com.melnovex.app.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melnovex.app.login.R;
import com.melnovex.doctor.lib.base.Utils;
import com.melnovex.doctor.lib.base.server.Server;
import com.pelveto.lib.base.RxLifeActivity;
import com.pelveto.lib.base.widget.HeadBar;

public class MyBriefActivity extends RxLifeActivity {
    /**
     * 标题栏
     */
    HeadBar headBar;
    /**
     * 个人简介
     */
    EditText etMybrief;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybrief);

        headBar = findViewById(R.id.headBar);
        etMybrief = findViewById(R.id.et_mybrief);

        if(Utils.isLogin()){
            etMybrief.setText(Utils.getLoginDoctor().getDoctorDetail());
        }

        headBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(getText(etMybrief))) {
                    showShortToast("请输入内容");
                    return;
                }

                if (Utils.isLogin()) {

                    // Only the doctor id and brief are filled in, and every other field is passed
                    // as null. The success handling sits in onDataNull, not in onSuccess.
                    subscribe(Server.service().modifyPersonalInfo(Utils.getDoctorId(), getText(etMybrief), null, null, null, null,null,null)
                            .subscribe(new RespSubscriber<Object>(MyBriefActivity.this) {
                                @Override
                                protected void onDataNull() {
                                    // The local doctor record is updated before the toast and
                                    // finish, so it matches what the server accepted.
                                    Utils.refreshDoctorLocal(getText(etMybrief),"setDoctorDetail");
                                    showShortToast("保存成功！");
                                    finish();
                                }
                            }));
                } else {

                    // Nothing is sent to the server on this path. The caller receives the text
                    // with RESULT_OK and must read it under "myBrief".
                    setResult(RESULT_OK, new Intent().putExtra("myBrief", getText(etMybrief)));
                    finish();

                }
            }
        });

    }
}
