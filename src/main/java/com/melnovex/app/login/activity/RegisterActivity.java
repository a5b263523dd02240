/*
 * Registers a doctor account from ID card number, real name, mobile number, SMS code and a
 * password, then sends the user to a screen chosen by the user type the server returns. The
 * send-code button checks the phone number, asks the server for a code and, on a data-less reply,
 * starts a 60-second countdown on the button and records the number. validateForm checks the
 * fields in a fixed order, accepting the code only for a number recorded in codeSentTo, and
 * register submits only when every check passes. The agreement text is partly coloured, and
 * tapping it opens the agreement page in WebActivity.
 */
package com.melnovex.app.login.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melnovex.app.login.R;
import com.melnovex.doctor.lib.base.Constants;
import com.melnovex.doctor.lib.base.bean.entity.RegisterEntity;
import com.melnovex.doctor.lib.base.server.Server;
import com.pelveto.lib.base.ActivityStack;
import com.pelveto.lib.base.RxLifeActivity;
import com.pelveto.lib.base.widget.HeadBar;
import com.pelveto.lib.base.widget.InputView;
import com.pelveto.lib.utils.CountDownHelper;
import com.pelveto.lib.utils.RegularUtils;

import java.util.HashSet;

/**
 * Description: 注册
 */
public class RegisterActivity extends RxLifeActivity {
    InputView ivPswConfirm;
    InputView ivPsw;
    TextView tvVerifyCodeSend;
    InputView ivCode;
    InputView ivMobile;
    InputView ivName;
    InputView ivIdCard;
    CheckBox cdPro;
    HeadBar headBar;
    private TextView tvPro;
    /**
     * Drives the resend countdown on the send button and is destroyed with the activity.
     */
    CountDownHelper mHelper;

    private static final String TAG = "RegisterActivity";
    // phone numbers the server has sent a verification code to
    HashSet<String> codeSentTo = new HashSet<>();
    private TextView mTvFailTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        findView();
        // The span covers the text from index 2 to its end, and its own onClick does nothing, so
        // the agreement page opens through the listener on tvPro.
        SpannableString sp = new SpannableString(getText(tvPro));
        //文字 0 到 2 不设置颜色 ，颜色是系统颜色
        //设置文字的点击事件
        sp.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#00CFA5"));
                ds.setUnderlineText(false);      //去掉下划线
            }

            @Override
            public void onClick(View view) {
            }
        }, 2, getText(tvPro).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPro.setText(sp);

        // Counts down 60 seconds, with "s" as the suffix shown on the button.
        mHelper = new CountDownHelper()
                .description("s")
                .duration(60);
        tvVerifyCodeSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // validatePhoneNum returns true when the number is missing or invalid, having
                // already shown why.
                if (validatePhoneNum()) {
                    return;
                }
                subscribe(Server.service().getMobile(ivMobile.getInputValue(), "1", "2")
                        .subscribe(new RespSubscriber<Object>(RegisterActivity.this) {
                            @Override
                            protected void onSuccess(Object data) {

                            }

                            // The countdown starts and the number is recorded only on a reply
                            // without data; a reply carrying data does neither.
                            @Override
                            protected void onDataNull() {
                                mHelper.wrap(tvVerifyCodeSend).start();
                                Log.i(TAG, "VerifyCode sent");
                                // Only numbers recorded here get past the code check in
                                // validateForm.
                                codeSentTo.add(ivMobile.getInputValue());
                            }
                        }));
            }
        });
    }

    private void findView() {
        cdPro = findViewById(R.id.cd_pro);
        tvPro = findView(R.id.tv_pro);
        ivPswConfirm = findViewById(R.id.iv_psw_copy);
        ivPsw = findViewById(R.id.iv_psw);
        tvVerifyCodeSend = findViewById(R.id.iv_code_copy);
        ivCode = findViewById(R.id.iv_code);
        ivMobile = findViewById(R.id.iv_mobile);
        ivName = findViewById(R.id.iv_name);
        ivIdCard = findViewById(R.id.iv_id_card);
        headBar = findViewById(R.id.headBar);
        mTvFailTip = findView(R.id.tv_fail_tip);
        tvPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The agreement page address is built from the configured server base URL.
                startActivity(new Intent(RegisterActivity.this, WebActivity.class)
                        .putExtra("url", Constants.ConfigValue.SERVER_URL +
                                "hys-mgp/static/hys/html/phone/fd/regist-agreement.jsp"));
            }
        });
    }

    /**
     * The request is sent only when validateForm returns false, meaning every check passed.
     */
    public void register(View view) {

        if (validateForm()) {
            return;
        }
        subscribe(Server.service()
                .register(
                        ivIdCard.getInputValue(),
                        ivName.getInputValue(),
                        ivMobile.getInputValue(),
                        ivCode.getInputValue(),
                        ivPsw.getInputValue()
                )
                .subscribe(new RespSubscriber<RegisterEntity>(this) {
                    @Override
                    protected void onSuccess(RegisterEntity data) {
                        dispatchUserType(data);
                    }
                }));
    }

    private void dispatchUserType(RegisterEntity data) {

        // userType is a string code, and any value not listed here does nothing.
        switch (data.userType) {
            case "0":

                // "0" goes to the profile form with the doctor id only, so the id_card extra that
                // form passes on stays unset.
                startActivity(new Intent(this, PerfectPersonalInfoActivity.class)
                        .putExtra("doctor_id", data.doctorId));
                break;
            // "1": the account is already active, so the user is sent to log in.
            case "1":
                showShortToast("帐号已激活,请登录");
                startActivity(LoginActivity.class);
                ActivityStack.instance().popOutAndFinishSpecifiedActivity(
                        new Class[]{
                                RegisterActivity.class,
                                LoginActivity.class
                        }
                );

                break;
            case "2":
                showShortToast("您的帐号未认证,请认证");

                // "2" also passes the entered ID card number so that the form can pass it on.
                startActivity(new Intent(this, PerfectPersonalInfoActivity.class)
                        .putExtra("doctor_id", data.doctorId)
                        .putExtra("id_card", ivIdCard.getInputValue()));
                break;
            case "3":
                // "3" opens the audit result as failed, with the server's reason for rejecting it.
                startActivity(new Intent(this, AuditResultActivity.class)
                        .putExtra("audit_result", false)
                        .putExtra("id_card", ivIdCard.getInputValue())
                        .putExtra("doctor_id", data.doctorId)
                        .putExtra("noPassReason", data.noPassReason));
                break;
            case "4":
                showShortToast("您的帐号正在等待审核");

                startActivity(AuditResultActivity.class);
                break;
            // "5" and "6" only show a toast and stay on this screen.
            case "5":
                showShortToast("您的帐号已认证,请登录");
                break;
            case "6":
                showShortToast("您的帐号被冻结");

                break;
        }
    }

    /**
     * @return 校验未通过时返回 true
     */
    private boolean validateForm() {

        // The first failing check shows its toast; for example, with every field filled but the
        // code requested for another number, the toast reports a wrong code and the password
        // checks are not reached.
        if (TextUtils.isEmpty(ivIdCard.getInputValue())) {
            showShortToast("请填写身份证号码");
        } else if (TextUtils.isEmpty(ivName.getInputValue())) {
            showShortToast("请填写真实姓名");
        } else if (validatePhoneNum()) {
            // validatePhoneNum 已给出提示
        } else if (TextUtils.isEmpty(ivCode.getInputValue())) {
            showShortToast("请填写验证码");
        } else {
            // the server checks the code itself; here only that one was sent to this number
            if (!codeSentTo.contains(ivMobile.getInputValue())) {
                showShortToast("验证码错误");
            } else {
                if (TextUtils.isEmpty(ivPsw.getInputValue())) {
                    showShortToast("请填写密码");
                } else if (TextUtils.isEmpty(ivPswConfirm.getInputValue())) {
                    showShortToast("请确认密码");
                } else if (!TextUtils.equals(ivPswConfirm.getInputValue(), ivPsw.getInputValue())) {
                    showShortToast("两次密码输入不一致,请重新确认密码");
                } else if (!cdPro.isChecked()) {
                    showShortToast("请先同意注册协议");
                } else {
                    return false;
                }
            }
        }


        return true;
    }

    /**
     * Returns true on failure, matching validateForm; it is used both by the send-code button and
     * inside validateForm.
     */
    final boolean validatePhoneNum() {

        if (TextUtils.isEmpty(ivMobile.getInputValue())) {
            showShortToast("请填写手机号码");

        } else if (!RegularUtils.isMobile(ivMobile.getInputValue())) {
            showShortToast("请填写正确的手机号码");
        } else {
            return false;
        }


        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mHelper is set in onCreate, and the null check covers an onDestroy reached before that
        // point.
        if (mHelper != null) {
            mHelper.destroy();
        }
    }
}
