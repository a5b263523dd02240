/*
 * Exercises registration reached from the login screen and reads each verification code straight
 * from the back end rather than from a message. The back end's register call checks the code
 * first. It then returns the existing doctor's status, id and reason when the mobile or ID card is
 * already stored, and otherwise adds a new doctor. So which screen follows depends on the seed
 * record behind the typed numbers.
 */
package com.melnovex.app.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melnovex.doctor.lib.base.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class RegisterTest extends AppTest {

    static RegisterActivity openFromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((ViewGroup) login.headBar).getChildAt(2).performClick();
        return next(login, RegisterActivity.class);
    }

    /**
     * Registers with a code sent to that mobile; returns once the next screen is started.
     */
    static RegisterActivity register(String idCard, String name, String mobile) {
        RegisterActivity register = openFromLogin();
        register.ivIdCard.setRightText(idCard);
        register.ivName.setRightText(name);
        register.ivMobile.setRightText(mobile);
        register.tvVerifyCodeSend.performClick();
        waitFor(() -> !register.tvVerifyCodeSend.isEnabled());
        // sentCode gives the six-digit code that getMobile last stored for this mobile, or null if
        // none was stored.
        register.ivCode.setRightText(backEnd.sentCode(mobile));
        register.ivPsw.setRightText("abcdef");
        register.ivPswConfirm.setRightText("abcdef");
        register.cdPro.setChecked(true);
        click(register, "注册");
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        return register;
    }

    @Test
    public void sendingTheCodeChecksThePhoneAndCountsDown() {
        RegisterActivity register = openFromLogin();
        register.ivMobile.setRightText("12345678901");
        register.tvVerifyCodeSend.performClick();
        // 12345678901 fails the screen's own mobile check, so the toast is immediate and no
        // countdown starts.
        assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(register.tvVerifyCodeSend.isEnabled());

        register.ivMobile.setRightText("13512345678");
        register.tvVerifyCodeSend.performClick();
        waitFor(() -> !register.tvVerifyCodeSend.isEnabled());
        assertEquals("60s", register.tvVerifyCodeSend.getText().toString());
        assertTrue(register.codeSentTo.contains("13512345678"));
        // The countdown starts at 60 s. Idling the main looper for 61 s runs past its last tick,
        // after which the label and the enabled state must be restored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", register.tvVerifyCodeSend.getText().toString());
        assertTrue(register.tvVerifyCodeSend.isEnabled());
    }

    @Test
    public void newDoctorGoesOnToPerfectInfo() {
        RegisterActivity register = register("110101199002020022", "赵敏", "13512345678");
        Intent intent = shadowOf(register).getNextStartedActivity();
        assertEquals(PerfectPersonalInfoActivity.class.getName(), intent.getComponent().getClassName());
        // A new doctor's id is 1001 plus the size of the doctor list, so 1007 means six doctors
        // are stored when this registration runs.
        assertEquals("1007", intent.getStringExtra("doctor_id"));
    }

    @Test
    public void rejectedAccountSeesItsReasonAndMayAuthenticateAgain() {
        // This mobile and ID card belong to an existing doctor, so the back end returns that
        // record's id 1003 and noPassReason instead of adding one, and the result screen shows the
        // reason.
        RegisterActivity register = register("110101198001010133", "王芳", "15000000003");
        AuditResultActivity result = next(register, AuditResultActivity.class);
        assertEquals("证件照片不清晰", result.tvMsg.getText().toString());
        result.btComplete.performClick();
        Intent again = shadowOf(result).getNextStartedActivity();
        assertEquals(PerfectPersonalInfoActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("1003", again.getStringExtra("doctor_id"));
        assertEquals("110101198001010133", again.getStringExtra("id_card"));
    }

    static void expect(RegisterActivity register, String toast) {
        click(register, "注册");
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void validateFormToastsInOrder() {
        // Each expect fills one more field and checks the next message, which pins the order of
        // the form checks.
        RegisterActivity register = openFromLogin();
        expect(register, "请填写身份证号码");
        register.ivIdCard.setRightText("110101199002020022");
        expect(register, "请填写真实姓名");
        register.ivName.setRightText("赵敏");
        expect(register, "请填写手机号码");
        register.ivMobile.setRightText("1351234567");
        expect(register, "请填写正确的手机号码");
        register.ivMobile.setRightText("13512345678");
        expect(register, "请填写验证码");
        register.ivCode.setRightText("000000");
        expect(register, "验证码错误");
        // Adding the mobile to codeSentTo by hand passes the local code check without a code being
        // requested.
        register.codeSentTo.add("13512345678");
        expect(register, "请填写密码");
        register.ivPsw.setRightText("abcdef");
        expect(register, "请确认密码");
        register.ivPswConfirm.setRightText("abcdeg");
        expect(register, "两次密码输入不一致,请重新确认密码");
        register.ivPswConfirm.setRightText("abcdef");
        expect(register, "请先同意注册协议");
        register.cdPro.setChecked(true);
        // With every local check passed, the form reaches the server, whose checkCode compares
        // 000000 with the code stored for this mobile; that reply is asynchronous, hence
        // waitForToast.
        click(register, "注册");
        waitForToast("验证码错误");
        assertFalse(register.isFinishing());
    }

    @Test
    public void agreementPageIsShown() throws Exception {
        RegisterActivity register = openFromLogin();
        register.findViewById(com.melnovex.app.login.R.id.tv_pro).performClick();
        WebActivity web = next(register, WebActivity.class);
        // The back end matches this path before looking at the request method, so posting the path
        // relative to the server root also returns the page.
        String url = Constants.ConfigValue.SERVER_URL + "hys-mgp/static/hys/html/phone/fd/regist-agreement.jsp";
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(post(url.substring(Constants.ConfigValue.SERVER_URL.length()), null).contains("注册协议"));
    }
}
