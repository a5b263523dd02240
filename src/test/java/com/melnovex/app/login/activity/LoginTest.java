/*
 * Drives the login screen against the back end. It covers a normal login that also leaves the chat
 * client signed in, an unverified doctor sent on to the personal info screen, a rejected doctor
 * shown the reason, and the toast for each input or account problem.
 */
package com.melnovex.app.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.melnovex.app.main.MainActivity;
import com.melnovex.doctor.lib.base.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

public class LoginTest extends AppTest {

    /**
     * Builds a login screen with the account and password typed in but not submitted.
     */
    static LoginActivity loginAs(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.userName.setRightText(account);
        login.psw.setRightText(password);
        return login;
    }

    static int chatLogin(String user) {
        // 0 means no answer yet, success is stored as -1 and an error as its code, so the wait
        // ends on either outcome.
        AtomicInteger code = new AtomicInteger();
        EMClient.getInstance().login(user, "123456", new EMCallBack() {
            public void onSuccess() {
                code.set(-1);
            }

            public void onError(int error, String message) {
                code.set(error);
            }

            public void onProgress(int progress, String status) {
            }
        });
        waitFor(() -> code.get() != 0);
        return code.get();
    }

    @Test
    public void startOpensLoginAndShowsWhoIsLoggedInAfterTheChatLogin() {
        // Signs the chat client in as another user first, without checking the result.
        chatLogin("someone else");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity with no one logged in starts the login screen.
        LoginActivity login = next(main.get(), LoginActivity.class);
        login.userName.setRightText("17700000005");
        login.psw.setRightText("123456");
        click(login, "登录");
        waitFor(login::isFinishing);
        assertTrue(Utils.isLogin());
        assertEquals("1005", Utils.getDoctorId());
        // the chat service has that account logged in already
        assertEquals(200, chatLogin("17700000005"));
        // Pausing and resuming main makes it show the logged-in doctor's name.
        main.pause().resume();
        assertEquals("已登录: 陈静", mainText(main.get()));
    }

    static String mainText(Activity main) {
        // The first child of the content view holds main's status text.
        return ((TextView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void unverifiedDoctorGoesOnToPerfectInfoFromThePasswordEditorAction() {
        // The password field's edit text is the InputView's second child, and its done action
        // submits like the button.
        LoginActivity login = loginAs("110101198001010125", "123456");
        ((EditText) ((ViewGroup) login.psw).getChildAt(1)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(login::isFinishing);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(PerfectPersonalInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1002", intent.getStringExtra("doctor_id"));
        assertEquals("110101198001010125", intent.getStringExtra("id_card"));
        // The doctor's ID and card are passed on to the next screen, but the app is not marked as
        // logged in.
        assertFalse(Utils.isLogin());
    }

    @Test
    public void rejectedDoctorSeesTheReason() {
        LoginActivity login = loginAs("15000000003", "123456");
        click(login, "登录");
        waitForToast("您的帐号未通过审核");
        AuditResultActivity result = next(login, AuditResultActivity.class);
        // The rejection reason from the back end is shown on the audit result screen.
        assertEquals("证件照片不清晰", result.tvMsg.getText().toString());
    }

    @Test
    public void mistakesGiveTheirToasts() {
        // Each row holds an account, a password and the expected toast. The cases are an empty
        // account, ten digits that are neither a mobile nor an ID card number, an empty password,
        // five characters, a wrong password and a frozen account.
        String[][] cases = {
                {"", "123456", "请输入登录帐号"},
                {"1770000000", "123456", "请输入正确的手机号码或者身份证"},
                {"17700000005", "", "请输入密码"},
                {"17700000005", "12345", "请输入正确的密码长度,6-18个字符"},
                {"17700000005", "654321", "帐号或密码错误"},
                {"18800000006", "123456", "您的帐号被冻结,请联系客服"},
        };
        for (String[] c : cases) {
            LoginActivity login = loginAs(c[0], c[1]);
            click(login, "登录");
            waitForToast(c[2]);
            // No case leaves the login screen.
            assertFalse(login.isFinishing());
        }
    }
}
