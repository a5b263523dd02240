/*
 * Checks that the brief screen fills in the stored doctor's detail, and that saving updates both
 * the back end and the stored doctor.
 */
package com.melnovex.app.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.melnovex.doctor.lib.base.Utils;
import com.melnovex.doctor.lib.base.bean.entity.DoctorInLogin;
import com.pelveto.lib.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BriefTest extends AppTest {

    /**
     * The head bar's third child is the save action.
     */
    static void save(MyBriefActivity brief) {
        ((ViewGroup) brief.headBar).getChildAt(2).performClick();
    }

    @Test
    public void loggedInBriefIsPrefilledAndSavedToTheServerAndTheSavedDoctor() throws Exception {
        DoctorInLogin doctor = new DoctorInLogin();
        doctor.doctorId = "1001";
        doctor.doctorDetail = "擅长常见病诊治";
        Utils.saveDoctor(doctor);
        // The screen prefills its text from this stored doctor while the login flag is set.
        SPUtils.putBoolean("login_", true);

        MyBriefActivity brief = Robolectric.buildActivity(MyBriefActivity.class).setup().get();
        assertEquals("擅长常见病诊治", brief.getText(brief.etMybrief));
        brief.etMybrief.setText("擅长儿科");
        save(brief);
        // Saving is a back-end call, so the test waits for the success toast.
        waitForToast("保存成功！");
        assertTrue(brief.isFinishing());
        assertEquals("擅长儿科", Utils.getLoginDoctor().getDoctorDetail());
        // The back end's login answer for this account now carries the new detail.
        assertTrue(post("login", "account=13800000001&password=123456").contains("擅长儿科"));
    }
}
