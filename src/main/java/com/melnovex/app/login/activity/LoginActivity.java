/*
 * Checks the account and password, logs into the app server, then branches on the returned doctor
 * status. Only status "5" goes on to the Hyphenate chat login through EMClient. Only a successful
 * chat login sets the "login_" preference and closes the screen. onCreate removes that preference,
 * so every visit starts logged out. When the screen is opened with "logout_", it finishes all
 * other activities, and after success it starts the main activity by class name. Password recovery
 * returns the new password under request code 1000.
 */
package com.melnovex.app.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.melnovex.app.login.R;
import com.melnovex.doctor.lib.base.Utils;
import com.melnovex.doctor.lib.base.bean.entity.DoctorInLogin;
import com.melnovex.doctor.lib.base.server.Server;
import com.pelveto.lib.base.ActivityStack;
import com.pelveto.lib.base.RxLifeActivity;
import com.pelveto.lib.base.widget.HeadBar;
import com.pelveto.lib.base.widget.InputView;
import com.pelveto.lib.utils.RegularUtils;
import com.pelveto.lib.utils.SPUtils;

public class LoginActivity extends RxLifeActivity implements TextView.OnEditorActionListener {
    /**
     * 登录成功
     */
    static final int EMC_SUCCESS = 888;
    /**
     * 登录失败
     */
    static final int EMC_FAIL = 1;

    HeadBar headBar;


    InputView userName;
    InputView psw;

    private String TAG = LoginActivity.class.getSimpleName();

    /**
     * Checks run in order and stop at the first failure with a toast: the account is non-empty,
     * the account is a mobile number or ID card, the password is non-empty, and the password has 6
     * to 18 characters inclusive. For example, a 5-character password is rejected and an
     * 18-character one is accepted. view is never read, which is why onEditorAction can pass null.
     */
    public void login(View view) {
        String userNameS = userName.getInputValue();
        if (TextUtils.isEmpty(userNameS)) {
            showShortToast("请输入登录帐号");
            return;
        }

        if (!(RegularUtils.isMobile(userNameS) || RegularUtils.isIDCard(userNameS))) {
            showShortToast("请输入正确的手机号码或者身份证");
            return;
        }

        if (TextUtils.isEmpty(psw.getInputValue())) {
            showShortToast("请输入密码");
            return;
        }
        //超出长度
        if (psw.getInputValue().length() < 6 || psw.getInputValue().length() > 18) {
            showShortToast("请输入正确的密码长度,6-18个字符");
            return;
        }

        // On an error code the base handling runs first, then the waiting dialog is closed.
        subscribe(Server.service().login(userNameS, psw.getInputValue()).subscribe(new RespSubscriber<DoctorInLogin>(this) {
            public void onCompleted() {
            }

            @Override
            protected void onSuccess(DoctorInLogin data) {
                // The doctor is saved after dispatching for every status, including frozen or
                // unaudited accounts, even when dispatching has already called finish.
                dispatchLoginResult(data);//处理登录结果
                Utils.saveDoctor(data);//保存用户信息
            }

            @Override
            protected void onCodeError(int code, String message) {
                super.onCodeError(code, message);
                stopWaitingDialog();
            }
        }));
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action on the password field starts a login, but only IME_ACTION_DONE is
        // reported as consumed.
        login(null);
        return actionId == EditorInfo.IME_ACTION_DONE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        headBar = findView(R.id.headBar);
        userName = findView(R.id.userName);
        psw = findView(R.id.psw);
        psw.setOnEditorActionListener(this);

        headBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(RegisterActivity.class);
            }
        });

        //使第一次登录
        SPUtils.remove("login_");
        if (getIntent().getBooleanExtra("logout_", false)) {
            // Only LoginActivity is left on the stack, so backing out cannot return to screens
            // from the session that was logged out.
            ActivityStack.instance().remainSpecifiedActivityAndFinishAll(LoginActivity.class);

        }
    }

    /**
     * 处理登录结果
     *
     * @param data
     */
    private void dispatchLoginResult(DoctorInLogin data) {
        stopWaitingDialog();
        // Statuses "1" to "6" are handled. Any other value only closes the dialog. Status "2"
        // closes this screen, while "3" and "4" leave it underneath the audit screen. Only "3"
        // passes the rejection reason.
        switch (data.getDoctorStatus()) {
            case "1":
                showShortToast("帐号已激活,请重新登录");
                break;
            case "2"://未认证
                showShortToast("您的帐号未认证,请认证");
                startActivity(new Intent(this, PerfectPersonalInfoActivity.class)
                        .putExtra("doctor_id", data.getDoctorId())
                        .putExtra("id_card", data.getIdCard()));
                finish();
                break;
            case "3"://未通过
                showShortToast("您的帐号未通过审核");
                startActivity(new Intent(this, AuditResultActivity.class)
                        .putExtra("audit_result", false)
                        .putExtra("id_card", data.getIdCard())
                        .putExtra("doctor_id", data.getDoctorId())
                        .putExtra("noPassReason", data.noPassReason)
                );
                break;
            case "4": //等待审核
                showShortToast("您的帐号正在等待审核");
                startActivity(AuditResultActivity.class);
                break;
            case "5"://正常状态
                // Only the normal status goes on to the chat server. Login completes later in
                // dispatchEMCLoginResult, not here.
                loginEase(data.imNo, data.imPass);
                break;
            case "6"://冻结状态
                showShortToast("您的帐号被冻结,请联系客服");
                break;
        }
    }


    /**
     * 登录到环信聊天服务器
     *
     * @param imNo
     * @param imPass
     */
    private void loginEase(String imNo, String imPass) {
        // Without chat credentials the login stops here, and the "login_" flag stays unset.
        if (TextUtils.isEmpty(imNo) || TextUtils.isEmpty(imPass)) {
            showShortToast("没有获取到聊天服务器信息,请重新登录");
            return;
        }

        showWaitingDialog();
        EMClient.getInstance().login(imNo, imPass, new EMCallBack() {
            @Override
            public void onSuccess() {
                // The result is handed to post, so the dialog and navigation are handled outside
                // the SDK callback.
                post(new Runnable() {
                    public void run() {
                        dispatchEMCLoginResult(EMC_SUCCESS, null);
                    }
                });

            }

            @Override
            public void onError(int code, final String error) {
                Log.i(TAG, "onError: " + error);
                post(new Runnable() {
                    public void run() {
                        dispatchEMCLoginResult(code, error);
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    /**
     * 登录到聊天服务器的结果
     *
     * @param code
     * @param msg
     */
    private void dispatchEMCLoginResult(int code, String msg) {
        stopWaitingDialog();
        switch (code) {
            case EMC_SUCCESS:
            case 200://已经登录过聊天服务器
                // Conversations are loaded before loginSuccess closes this screen.
                EMClient.getInstance().chatManager().loadAllConversations();//把聊天记录集合读到内存
                loginSuccess();
                break;
            default:
                showShortToast("暂时无法连接聊天服务器，请稍后重试");
                Log.i(TAG, "dispatchEMCLoginResult: " + code + ", " + msg);
        }
    }

    private void loginSuccess() {
        // This is the only place the flag is set to true, and onCreate removes it again.
        SPUtils.putBoolean("login_", true);

        // Only after a logout, when every other activity was finished, is the main screen started.
        // Otherwise finish returns to whatever opened the login.
        if (getIntent().getBooleanExtra("logout_", false)) {
            Intent intent = new Intent();
            intent.setClassName(getBaseContext(), "com.melnovex.app.main.MainActivity");
            startActivity(intent);
        }
        finish();
    }

    public void modifyPsw(View view) {
        // Request code 1000 must match the check in onActivityResult.
        startActivityForResult(new Intent(this, RetrievePSWActivity.class)
                , 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1000) {
            // When RESULT_OK is returned, the result Intent is expected to carry "new_psw", which
            // is put into the password field.
            psw.setRightText(data.getStringExtra("new_psw"));
        }
    }
}
