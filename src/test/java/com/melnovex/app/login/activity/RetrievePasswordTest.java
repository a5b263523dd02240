/*
 * Runs password recovery from login back to login. The recovery screen is opened for a result and
 * rejects mismatched passwords locally and a wrong code through the server. On success it finishes
 * with RESULT_OK, and the new password then shows in login's password field.
 */
package com.melnovex.app.login.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RetrievePasswordTest extends AppTest {

    @Test
    public void newPasswordIsSetOnTheServerAndFilledInOnLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.modifyPsw(null);
        RetrievePSWActivity retrieve = forResult(login, RetrievePSWActivity.class);
        retrieve.ivRealName.setRightText("陈静");
        retrieve.ivPhoneNum.setRightText("17700000005");
        retrieve.tvVerifyCodeSend.performClick();
        waitFor(() -> !retrieve.tvVerifyCodeSend.isEnabled());

        String code = backEnd.sentCode("17700000005");

        // Prefixing x makes the code seven characters long, so the server's checkCode must reject
        // it.
        retrieve.ivVerifyCode.setRightText("x" + code);
        retrieve.ivNewPsw.setRightText("newpass1");
        retrieve.ivPswConfirm.setRightText("newpass2");
        click(retrieve, "确定");
        assertEquals("两次密码输入不一致,请重新确认密码", ShadowToast.getTextOfLatestToast());
        retrieve.ivPswConfirm.setRightText("newpass1");
        click(retrieve, "确定");
        waitForToast("验证码错误");
        retrieve.ivVerifyCode.setRightText(code);
        click(retrieve, "确定");
        waitFor(retrieve::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(retrieve).getResultCode());

        deliver(login, retrieve);
        assertEquals("newpass1", login.psw.getInputValue());
        // findPwd stored newpass1 on the doctor with this mobile and name, so logging in with it
        // succeeds.
        login.userName.setRightText("17700000005");
        click(login, "登录");
        waitFor(login::isFinishing);
    }
}
