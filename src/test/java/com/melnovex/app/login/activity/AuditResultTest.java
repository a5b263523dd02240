/*
 * Checks the audit result screen's complete button, which logs out and opens a login that finishes
 * the other screens. Also checks that two plain screens inflate their head bar.
 */
package com.melnovex.app.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melnovex.app.login.R;
import com.melnovex.app.main.MainActivity;
import com.melnovex.doctor.lib.base.Utils;
import com.pelveto.lib.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AuditResultTest extends AppTest {

    @Test
    public void passedResultLogsOutToALoginThatFinishesTheOthersAndOpensMainAgain() {
        // Marks the app as logged in directly, so the logout done by the button can be seen.
        SPUtils.putBoolean("login_", true);
        // The personal info screen is kept to check that the later login finishes it.
        PerfectPersonalInfoActivity info = PerfectInfoTest.openFor("1002");
        AuditResultActivity result = Robolectric.buildActivity(AuditResultActivity.class).setup().get();
        assertEquals("完成", result.btComplete.getText().toString());
        result.btComplete.performClick();
        assertFalse(Utils.isLogin());
        Intent intent = shadowOf(result).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("logout_", false));

        // Building the login from the logout intent is what finishes the earlier screens.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertTrue(info.isFinishing());
        assertTrue(result.isFinishing());
        login.userName.setRightText("17700000005");
        login.psw.setRightText("123456");
        click(login, "登录");
        // The login goes to the back end, so the test polls until the screen finishes and then
        // expects MainActivity to have been started.
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void plainScreensOpen() {
        assertNotNull(Robolectric.buildActivity(AgainBindPhoneActivity.class).setup().get().findViewById(R.id.headBar));
        assertNotNull(Robolectric.buildActivity(VerifyIdentityActivity.class).setup().get().findViewById(R.id.headBar));
    }
}
