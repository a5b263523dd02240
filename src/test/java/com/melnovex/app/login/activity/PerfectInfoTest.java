/*
 * Drives the personal-info screen under Robolectric and checks both what it shows and what reaches
 * the back end. Each picker screen is opened with forResult and its pick handed back with deliver,
 * and rows and dialogs fill in asynchronously, so checks on them wait with waitFor. The first test
 * ends by posting a login to read the saved record back.
 */
package com.melnovex.app.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.melnovex.app.login.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PerfectInfoTest extends AppTest {

    static PerfectPersonalInfoActivity openFor(String doctorId) {
        return Robolectric.buildActivity(PerfectPersonalInfoActivity.class,
                new Intent().putExtra("doctor_id", doctorId).putExtra("id_card", "110101198001010125")).setup().get();
    }

    @Test
    public void choicesMadeThroughTheirScreensAreSavedAndAuthenticateOpens() throws Exception {
        PerfectPersonalInfoActivity info = openFor("1002");
        // Department needs a hospital and title needs a role, so clicking either one first only
        // toasts.
        info.findViewById(R.id.action_dept).performClick();
        assertEquals("请先选择医院", ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.action_title).performClick();
        assertEquals("请先选择角色", ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.action_hospital).performClick();
        HospitalListActivity hospitals = forResult(info, HospitalListActivity.class);
        waitFor(() -> hospitals.recyclerView.getChildCount() > 0);
        hospitals.recyclerView.getChildAt(0).performClick();
        deliver(info, hospitals);
        assertEquals("东城人民医院", rightText(info.findViewById(R.id.action_hospital)));

        info.findViewById(R.id.action_dept).performClick();
        DeptListActivity departments = forResult(info, DeptListActivity.class);
        // The department list is asked for by hospital id, so the chosen row's id must travel in
        // the extras.
        assertEquals("1", departments.getIntent().getStringExtra("hospital_id"));
        waitFor(() -> departments.recyclerView.getChildCount() == 3);
        // The row text is read before clicking, so the later checks need not know the seed's
        // department names.
        String department = ((TextView) departments.recyclerView.getChildAt(1)).getText().toString();
        departments.recyclerView.getChildAt(1).performClick();
        deliver(info, departments);
        assertEquals(department, rightText(info.findViewById(R.id.action_dept)));

        info.findViewById(R.id.action_role).performClick();
        AlertDialog roles = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(roles).clickOnItem(0);
        assertEquals("医生", rightText(info.findViewById(R.id.action_role)));
        info.findViewById(R.id.action_title).performClick();
        // The title list appears only after loading; the wait skips the role dialog still held as
        // latest and any ProgressDialog, so clickOnItem hits the title list.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != roles
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        String title = rightText(info.findViewById(R.id.action_title));
        // Picking role 1 after a title is set checks that the title is then not sent: profTitle
        // must be absent from the saved record although a non-empty title was chosen.
        info.findViewById(R.id.action_role).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        // The back end numbers uploads from img1.png, so the avatar check expects this to be its
        // first upload.
        pickImage(info, info.findViewById(R.id.draweeView));
        assertTrue(info.uri.getPath().startsWith(info.getCacheDir().getPath()));

        click(info, "下一步");
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        Intent intent = shadowOf(info).getNextStartedActivity();
        assertEquals(AuthenticateActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("role_id", 0));
        assertEquals("1", intent.getStringExtra("hospital_type"));
        assertEquals("110101198001010125", intent.getStringExtra("id_card"));
        assertEquals("1002", intent.getStringExtra("doctor_id"));
        // Login returns the stored doctor minus password and audit but keeps the auditInfo that
        // saveAuditInfo wrote; saveAuditInfo skips null fields, so an absent profTitle means none
        // was sent.
        String saved = post("login", "account=13900000002&password=123456");
        assertTrue(saved, saved.contains("\"avatar\":\"img1.png\"") && saved.contains(department)
                && saved.contains("\"type\":\"03\"") && !title.isEmpty() && !saved.contains("profTitle"));
    }

    @Test
    public void hospitalsLoadPageByPageAndSearchFiltersThem() {
        HospitalListActivity hospitals = Robolectric.buildActivity(HospitalListActivity.class).setup().get();
        RecyclerView list = hospitals.recyclerView;
        // queryHospital keeps match n when n / size == page - 1. With size 10 and 23 hospitals,
        // pages 1 to 3 give 10, 10 and 3 rows, so scrolling to each last row raises the count to
        // 10, then 20, then 23.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        list.scrollToPosition(19);
        waitFor(() -> list.getAdapter().getItemCount() == 23);

        EditText search = hospitals.findViewById(R.id.edit_search);
        // The name filter runs before paging, so the search restarts at page 1 and the list is
        // replaced by the 3 matches.
        search.setText("人民");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("江北人民医院", ((TextView) list.getChildAt(1).findViewById(R.id.tv_hos)).getText().toString());
    }

    @Test
    public void briefGoesBackToItsCallerWhenNobodyIsLoggedIn() {
        PerfectPersonalInfoActivity info = openFor("1002");
        info.findViewById(R.id.action_brief).performClick();
        MyBriefActivity brief = forResult(info, MyBriefActivity.class);
        BriefTest.save(brief);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        brief.etMybrief.setText("擅长心血管疾病");
        BriefTest.save(brief);
        assertTrue(brief.isFinishing());
        deliver(info, brief);
        assertEquals("已填写", rightText(info.findViewById(R.id.action_brief)));
    }
}
