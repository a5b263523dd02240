/*
 * Drives the certificate screen. It covers the form for role 1 and role 2, the checks run on
 * submit, and picking, previewing and deleting photos. It also covers submitting to the back end,
 * whose stored record is then read back, and opening a stored submission for review in read-only
 * form.
 */
package com.melnovex.app.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.melnovex.app.login.R;
import com.pelveto.lib.base.widget.InputView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class AuthenticateTest extends AppTest {

    /**
     * Opens the form for the given role with hospital type 1, an ID card and doctor 1002.
     */
    static AuthenticateActivity open(int roleId) {
        return Robolectric.buildActivity(AuthenticateActivity.class, new Intent()
                .putExtra("role_id", roleId).putExtra("hospital_type", "1")
                .putExtra("id_card", "110101198001010125").putExtra("doctor_id", "1002")).setup().get();
    }

    @Test
    public void uploadedCertificatesAreSubmittedAndTheAuditResultOpens() throws Exception {
        PerfectPersonalInfoActivity info = PerfectInfoTest.openFor("1002");
        AuthenticateActivity auth = open(1);
        assertEquals(View.VISIBLE, auth.findViewById(R.id.action_certificate_name).getVisibility());
        // Role 1 shows the certificate name row with a fixed name, and the ID card row shows the
        // card from the intent.
        assertEquals("执业医师资格证", rightText(auth.findViewById(R.id.action_certificate_name)));
        assertEquals("110101198001010125", rightText(auth.findViewById(R.id.action_id_card)));
        click(auth, "提交");
        // Submit checks the certificate number before the photo.
        assertEquals("请输入执业证编号", ShadowToast.getTextOfLatestToast());
        ((InputView) auth.findViewById(R.id.iv_certificate_num)).setRightText("Q1");
        click(auth, "提交");
        assertEquals("请上传执业证照片页", ShadowToast.getTextOfLatestToast());

        // the picker asks for the permission first
        FrameLayout pic = auth.findViewById(R.id.fl_pic_container1);
        pic.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(auth).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, asked.requestedPermissions[0]);
        shadowOf(auth.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Robolectric does not deliver the permission answer, so the test calls
        // onRequestPermissionsResult itself, and the picker then opens for a result.
        auth.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(auth).receiveResult(shadowOf(auth).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(File.createTempFile("pick", ".png"))));
        // The upload finishes asynchronously. Its preview is added as the container's second
        // child, and the name the back end returned becomes the container's tag.
        waitFor(() -> pic.getChildCount() == 2);
        // The back end names uploads in order, so the two later picks below become img2.png and
        // img3.png.
        assertEquals("img1.png", pic.getTag());

        // long press shows delete, delete removes the preview
        View delete = pic.getChildAt(1).findViewById(R.id.iv_delete);
        pic.getChildAt(1).findViewById(R.id.draweeView).performLongClick();
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Deleting the preview leaves only the container's first child, and submit then asks for
        // the photo again.
        delete.performClick();
        assertEquals(1, pic.getChildCount());
        click(auth, "提交");
        assertEquals("请上传执业证照片页", ShadowToast.getTextOfLatestToast());

        // pickImage grants the permission up front, so the picker opens without asking.
        pickImage(auth, pic);
        FrameLayout info1 = auth.findViewById(R.id.fl_info_container1);
        pickImage(auth, info1);
        waitFor(() -> pic.getChildCount() == 2 && info1.getChildCount() == 2);
        click(auth, "提交");
        // A full submission finishes this screen and the personal info screen, and opens the audit
        // result.
        waitFor(auth::isFinishing);
        assertTrue(info.isFinishing());
        assertEquals(AuditResultActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        String kept = post("queryPermission", "doctorId=1002");
        // The kept record pairs the photo container with url1 and the info container with url2.
        // Type 01 is what Utils.makeRole gives for role 1 and hospital type 1.
        assertTrue(kept, kept.contains("\"qualtCertNo\":\"Q1\"") && kept.contains("\"qualtCertUrl1\":\"img2.png\"")
                && kept.contains("\"qualtCertUrl2\":\"img3.png\"") && kept.contains("\"basicdocrType\":\"01\""));
    }

    /**
     * Role 2 hides the certificate name row and shows nurse wording, and its submit gives a
     * different photo toast than role 1.
     */
    @Test
    public void nurseFormAsksForNurseCertificates() {
        AuthenticateActivity auth = open(2);
        assertEquals(View.GONE, auth.findViewById(R.id.action_certificate_name).getVisibility());
        assertEquals("请上传护士资格证照片页及信息页", auth.getText(auth.findViewById(R.id.tv_certificate)));
        assertEquals("请上传护士执业证照片页及信息页", auth.getText(auth.findViewById(R.id.tv_title)));
        ((InputView) auth.findViewById(R.id.iv_certificate_num)).setRightText("N1");
        click(auth, "提交");
        assertEquals("请上传资格证照片页", ShadowToast.getTextOfLatestToast());
    }

    static AuthenticateActivity review(String doctorId) {
        AuthenticateActivity review = Robolectric.buildActivity(AuthenticateActivity.class, new Intent()
                .putExtra("audit_result", false).putExtra("doctor_id", doctorId)).setup().get();
        // ll_root is only found once the stored submission has loaded, so the test waits for it.
        waitFor(() -> review.findViewById(R.id.ll_root) != null);
        return review;
    }

    @Test
    public void rejectedSubmissionIsShownReadOnly() throws Exception {
        AuthenticateActivity review = review("1003");
        InputView number = review.findViewById(R.id.iv_certificate_num);
        assertEquals("Q123", number.getInputValue());
        assertEquals("T456", ((InputView) review.findViewById(R.id.iv_title_num)).getInputValue());
        assertEquals("110101198001010133", rightText(review.findViewById(R.id.action_id_card)));
        assertEquals("cert.png", review.findViewById(R.id.fl_info_container2).getTag());
        assertEquals(2, ((FrameLayout) review.findViewById(R.id.fl_pic_container1)).getChildCount());
        // The input's edit field, its second child, is disabled in review.
        assertFalse(((EditText) number.getChildAt(1)).isEnabled());
        LinearLayout root = review.findViewById(R.id.ll_root);
        // The root's last child is hidden in review.
        assertEquals(View.GONE, root.getChildAt(root.getChildCount() - 1).getVisibility());

        // a doctor's submission without a certificate type is shown as well
        post("saveAuditInfo", "doctorId=1002&type=01");
        // Writes a doctor's record straight to the back end, then opens it for review.
        post("doctorPermission", "doctorId=1002&qualtCertNo=Q9");
        assertEquals("Q9", ((InputView) review("1002").findViewById(R.id.iv_certificate_num)).getInputValue());
    }
}
