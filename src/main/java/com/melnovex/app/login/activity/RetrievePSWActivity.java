/*
 * Lets a user reset a forgotten password. One button asks the server to send a verification code
 * to the entered phone number, and confirm checks the form and then submits the name, new
 * password, confirmation, phone and code. A null-data reply to the send request starts a countdown
 * on the send button and records the number in codeSentTo, and confirm requires that record before
 * it submits. A successful reset finishes the activity with RESULT_OK and the new password
 * attached.
 */
package com.melnovex.app.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melnovex.app.login.R;
import com.melnovex.doctor.lib.base.server.Server;
import com.pelveto.lib.base.RxLifeActivity;
import com.pelveto.lib.base.widget.InputView;
import com.pelveto.lib.utils.CountDownHelper;
import com.pelveto.lib.utils.RegularUtils;

import java.util.HashSet;

/**
 * @description: 找回密码
 */
public class RetrievePSWActivity extends RxLifeActivity {


    InputView ivPswConfirm;
    InputView ivNewPsw;
    TextView tvVerifyCodeSend;
    InputView ivVerifyCode;
    InputView ivPhoneNum;
    InputView ivRealName;

    CountDownHelper mHelper;
    // phone numbers the server has sent a verification code to
    HashSet<String> codeSentTo = new HashSet<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_psw);
        findView();
        mHelper = new CountDownHelper().description("s").duration(60);
        tvVerifyCodeSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validatePhoneNum returns false for a valid number, so the send request only goes
                // out for a non-empty number that passes RegularUtils.isMobile; otherwise the
                // reason has already been shown as a toast.
                if (!validatePhoneNum()) {
                    subscribe(
                            Server.service().getMobile(ivPhoneNum.getInputValue(), "2", "2")
                                    .subscribe(
                                            new RespSubscriber<Object>(RetrievePSWActivity.this) {
                                                @Override
                                                protected void onSuccess(Object data) {
                                                }

                                                // Completion is handled here rather than in the
                                                // empty onSuccess: only a reply with null data
                                                // starts the countdown and records the number, so a
                                                // request that fails leaves both unchanged.
                                                @Override
                                                protected void onDataNull() {
                                                    mHelper.wrap(tvVerifyCodeSend).start();
                                                    codeSentTo.add(ivPhoneNum.getInputValue());
                                                }
                                            }));
                }
            }
        });

    }

    private void findView() {
        ivPswConfirm = findViewById(R.id.iv_psw_confirm);
        ivNewPsw = findViewById(R.id.iv_new_psw);
        tvVerifyCodeSend = findViewById(R.id.tv_verify_code_send);
        ivVerifyCode = findViewById(R.id.iv_verify_code);
        ivPhoneNum = findViewById(R.id.iv_phone_num);
        ivRealName = findViewById(R.id.iv_real_name);
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with a toast: real name,
     * phone number, code present, a code sent to this exact number, new password, confirmation,
     * and finally that the two passwords are equal.
     */
    public void confirm(View view) {
        if (TextUtils.isEmpty(ivRealName.getInputValue())) {
            showShortToast("请填写真实姓名");
        } else if (!validatePhoneNum()) {
            if (TextUtils.isEmpty(ivVerifyCode.getInputValue())) {
                showShortToast("请填写验证码");
                return;
            }
            // the server checks the code itself; here only that one was sent to this number
            if (codeSentTo.contains(ivPhoneNum.getInputValue())) {
                if (TextUtils.isEmpty(ivNewPsw.getInputValue())) {
                    showShortToast("请填写新密码");
                } else if (TextUtils.isEmpty(ivPswConfirm.getInputValue())) {
                    showShortToast("请确认密码");
                } else {
                    if (!TextUtils.equals(ivPswConfirm.getInputValue(), ivNewPsw.getInputValue())) {
                        showShortToast("两次密码输入不一致,请重新确认密码");
                    } else {
                        // Both password fields are sent even though they were just checked to be
                        // equal; the server receives the verification code as typed.
                        subscribe(
                                Server.service().findPwd(ivRealName.getInputValue(), ivNewPsw.getInputValue(),
                                        ivPswConfirm.getInputValue(), ivPhoneNum.getInputValue(),
                                        ivVerifyCode.getInputValue())
                                        .subscribe(new RespSubscriber<Object>(this) {
                                            @Override
                                            protected void onSuccess(Object data) {
                                            }

                                            @Override
                                            protected void onDataNull() {
                                                showShortToast("密码修改成功,请登录");
                                                // The caller receives the new password under the key
                                                // new_psw together with RESULT_OK.
                                                setResult(RESULT_OK, new Intent().putExtra("new_psw", ivNewPsw.getInputValue()));
                                                finish();
                                            }
                                        })
                        );
                    }
                }
            } else {
                // Reached when the number now in the field never had a code sent, for example when
                // a code went to one number and the field was then edited to another.
                showShortToast("验证码错误");
            }
        }
    }

    /**
     * Returns true when the phone number is unusable, meaning it is empty or rejected by
     * RegularUtils.isMobile, and shows a toast with the reason. It returns false only for a valid
     * number.
     */
    final boolean validatePhoneNum() {
        boolean result = true;
        if (TextUtils.isEmpty(ivPhoneNum.getInputValue())) {
            showShortToast("请填写手机号码");
        } else if (!RegularUtils.isMobile(ivPhoneNum.getInputValue())) {
            showShortToast("请填写正确的手机号码");
        } else result = false;
        return result;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mHelper is always assigned in onCreate, so it is non-null here and is destroyed together
        // with the activity.
        mHelper.destroy();
    }
}
