/*
 * Collects a registering doctor's hospital, department, role, optional professional title,
 * optional short intro and optional avatar, then submits them for audit and opens the
 * authentication screen. The hospital, department and intro pickers run as separate activities
 * whose results come back through onActivityResult, keyed by request code. Roles and titles are
 * picked from action sheets, and the title list is loaded from the server for the chosen role.
 * Selections are ordered: a department needs a hospital and a title needs a role, and changing the
 * hospital or the role clears the selection that depends on it. Image-picker results and
 * permission results are passed on to the current ImagePicker.
 */
package com.melnovex.app.login.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.melnovex.app.login.R;
import com.melnovex.doctor.lib.base.Utils;
import com.melnovex.doctor.lib.base.bean.entity.Department;
import com.melnovex.doctor.lib.base.bean.entity.Hospital;
import com.melnovex.doctor.lib.base.bean.entity.ImageUpload;
import com.melnovex.doctor.lib.base.bean.entity.ProfTitle;
import com.melnovex.doctor.lib.base.server.Server;
import com.pelveto.lib.base.RxLifeActivity;
import com.pelveto.lib.base.widget.ActionView;
import com.pelveto.lib.dialog.ActionSheetDialog;
import com.pelveto.lib.imagepicker.ImagePicker;

import java.io.File;
import java.util.List;

import retrofit2.Resp;

import rx.Observable;
import rx.functions.Func1;

/**
 * Description: 完善个人信息
 */
public class PerfectPersonalInfoActivity extends RxLifeActivity
        implements ActionSheetDialog.OnSheetItemsClickListener {
    private ActionView mActionHospital;

    private SimpleDraweeView mDraweeView;
    private ActionView mActionDept;
    private ActionView mActionTitle;
    private ActionView mActionRole;

    /**
     * Local file of the picked avatar; it stays null until a pick succeeds, and next() uploads an
     * image only when it is set.
     */
    Uri uri;
    private ResizeOptions mResizeOptions;
    private ImagePicker mImagePicker;

    /**
     * Shared by every picker created in onAvatarClick; it shows a waiting dialog while the picker
     * works and previews the file on success, while an error only closes the dialog and keeps the
     * previous uri.
     */
    private ImagePicker.Callback mCallback = new ImagePicker.Callback(this) {
        @Override
        public void onStart() {
            showWaitingDialog();
        }

        @Override
        public void onSuccess(File outputFile) {
            stopWaitingDialog();
            onPhotoPick(uri = Uri.fromFile(outputFile));
        }

        @Override
        public void onError(Throwable e) {
            stopWaitingDialog();
        }
    };
    /**
     * The tapped index plus one becomes mRoleId, so this order fixes the role ids sent to the
     * server.
     */
    String[] roles = {"医生", "护士"};

    private Department mSelectedDepartment;
    private Hospital mHospital;
    /**
     * Request codes let onActivityResult tell the hospital, department and intro results apart.
     */
    final static int CODE_HOSPITAL = 1000;

    private static final int BRIEF_CODE = 1001;

    final static int CODE_DEPT = 1002;

    private ProfTitle mSelectedProfTitle;
    /**
     * -1 means no role is chosen yet; chooseTitle and next() both refuse to go on while it is -1.
     */
    private int mRoleId = -1;
    private ActionView mActionBrief;
    private String shortIntro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_personal_onfo);
        mDraweeView = findView(R.id.draweeView);
        mActionHospital = findView(R.id.action_hospital);
        mActionDept = findView(R.id.action_dept);
        mActionTitle = findView(R.id.action_title);
        mActionRole = findView(R.id.action_role);
        mActionBrief = findView(R.id.action_brief);
        mDraweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAvatarClick();
            }
        });
    }

    private void onAvatarClick() {
        // A new picker is made on every tap and kept in the field so that activity and permission
        // results can be passed on to it.
        mImagePicker = new ImagePicker(this, mCallback);
        mImagePicker.show();
    }

    public void chooseHos(View view) {
        startActivityForResult(new Intent(this, HospitalListActivity.class), CODE_HOSPITAL);
    }

    public void chooseDept(View view) {
        if (mHospital == null) {
            showShortToast("请先选择医院");
            return;
        }
        // The department list is scoped to the chosen hospital's id, which is why a hospital is
        // required first.
        startActivityForResult(new Intent(this, DeptListActivity.class).putExtra("hospital_id",
                mHospital.getId()), CODE_DEPT);
    }

    public void chooseRole(View view) {
        new ActionSheetDialog.Builder(this)
                .setTitle("请选择角色")
                .addSheetItems(roles)
                .setOnSheetItemsClickListener(this).build().show();
    }

    private void onProfTitleSelect(ProfTitle profTitle) {
        mSelectedProfTitle = profTitle;
        mActionTitle.setTvRight(profTitle.getLabel());
    }

    public void chooseTitle(View view) {
        if (mRoleId == -1) {
            showShortToast("请先选择角色");
            return;
        }
        // Titles are fetched again on each tap, for the current role only.
        subscribe(Server.service().queryProfTitle(mRoleId)
                .subscribe(new RespSubscriber<List<ProfTitle>>(this) {
                    @Override
                    protected void onSuccess(final List<ProfTitle> data) {
                        // Labels are copied in list order, so the sheet index in onClick maps
                        // straight back to the ProfTitle at that position.
                        int size = data.size();
                        String[] titles = new String[size];
                        for (int i = 0; i < size; i++) {
                            titles[i] = data.get(i).getLabel();
                        }
                        new ActionSheetDialog.Builder(PerfectPersonalInfoActivity.this)
                                .setTitle("请选择职称")
                                .addSheetItems(titles)
                                .setOnSheetItemsClickListener(new ActionSheetDialog.OnSheetItemsClickListener() {

                                    @Override
                                    public void onClick(int which, ActionSheetDialog.SheetItem sheetItem) {
                                        onProfTitleSelect(data.get(which));
                                    }
                                }).build().show();
                    }
                }));
    }

    private void onRoleSelect(int select) {
        // a title belongs to its role, so another role clears it
        if (mRoleId != select + 1) {
            mSelectedProfTitle = null;
            mActionTitle.setTvRight("");
        }
        // Example: tapping sheet index 0 gives role 1 and index 1 gives role 2; picking the same
        // role again keeps the current title.
        mRoleId = select + 1;
    }

    public void inputShortIntro(View view) {
        Intent intent = new Intent(this, MyBriefActivity.class);
        intent.putExtra("myBrief", shortIntro);
        startActivityForResult(intent, BRIEF_CODE);
    }

    /**
     * Hospital, department and role are required and checked in that order, with the first one
     * missing shown as a toast; title, intro and avatar are optional and go to the server as null.
     */
    public void next(View view) {
        if (mHospital == null) {
            showShortToast("请选择医院");
            return;
        }
        if (mSelectedDepartment == null) {
            showShortToast("请选择学科");
            return;
        }

        if (mRoleId == -1) {
            showShortToast("请选择角色");
            return;
        }


        // The role string sent to the server depends on both the role id and the hospital's type.
        String role = Utils.makeRole(mRoleId, mHospital.getType());
        if (uri != null) {
            // With an avatar, the upload runs first and its returned fileUrl is passed on to
            // saveAuditInfo through flatMap, so the audit data is saved only after the upload
            // emits.
            subscribe(Server.service().uploadImage(Utils.createFilePart(this, uri))
                    .flatMap(new Func1<Resp<ImageUpload>, Observable<Resp<Object>>>() {
                        @Override
                        public Observable<Resp<Object>> call(Resp<ImageUpload> imageUpload) {
                            return Server.service()
                                    .saveAuditInfo(imageUpload.getData().fileUrl,
                                            getIntent().getStringExtra("doctor_id"),
                                            mHospital.getId(),
                                            mSelectedDepartment.getDeptName(),
                                            mSelectedDepartment.getId(),
                                            role,
                                            mSelectedProfTitle == null ? null : mSelectedProfTitle.getValue(),
                                            TextUtils.isEmpty(shortIntro) ? null : shortIntro);
                        }
                    }).subscribe(new RespSubscriber<Object>(this) {
                        @Override
                        protected void onSuccess(Object data) {
                            onSaveSuccess();
                        }

                        // A response with no data also counts as a successful save.
                        @Override
                        protected void onDataNull() {
                            onSaveSuccess();
                        }
                    }));
        } else {
            // Without an avatar, the same audit data is saved with a null image URL.
            subscribe(Server.service()
                    .saveAuditInfo(null,
                            getIntent().getStringExtra("doctor_id"),
                            mHospital.getId(),
                            mSelectedDepartment.getDeptName(),
                            mSelectedDepartment.getId(),
                            role,
                            mSelectedProfTitle == null ? null : mSelectedProfTitle.getValue(),
                            TextUtils.isEmpty(shortIntro) ? null : shortIntro)
                    .subscribe(new RespSubscriber<Object>(this) {
                        @Override
                        protected void onSuccess(Object data) {
                            onSaveSuccess();
                        }

                        @Override
                        protected void onDataNull() {
                            onSaveSuccess();
                        }
                    }));
        }
    }

    /**
     * Hands on the role id and hospital type from this screen, plus the id_card and doctor_id
     * extras this activity was started with.
     */
    private void onSaveSuccess() {
        startActivity(new Intent(this, AuthenticateActivity.class)
                .putExtra("role_id", mRoleId)
                .putExtra("hospital_type", mHospital.getType())
                .putExtra("id_card", getIntent().getStringExtra("id_card"))
                .putExtra("doctor_id", getIntent().getStringExtra("doctor_id")));
    }

    private void onPhotoPick(Uri filePath) {
        uri = filePath;
        if (mResizeOptions == null) {
            mResizeOptions = new ResizeOptions(200, 200);
        }

        // The preview is decoded at no more than 200x200 instead of at the full image size.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(filePath)
                .setResizeOptions(mResizeOptions)
                .build();

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(mDraweeView.getController())
                .build();
        mDraweeView.setController(controller);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on before the result-code check, so the picker also receives cancelled results
        // and requests it did not start.
        if (mImagePicker != null) {
            mImagePicker.onActivityResult(requestCode, resultCode, data);
        }
        // A cancelled picker leaves the current hospital, department and intro unchanged.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case CODE_HOSPITAL:
                Hospital temp = data.getParcelableExtra("hospital");
                mActionHospital.setTvRight(temp.getName());

                // The department belongs to a hospital, so a different hospital clears it, while a
                // first pick or the same hospital again (by equals) keeps it.
                if (mHospital != null && !mHospital.equals(temp)) {
                    mSelectedDepartment = null;
                    mActionDept.setTvRight("");
                }

                mHospital = temp;
                break;

            case CODE_DEPT:
                mSelectedDepartment = data.getParcelableExtra("dept");
                mActionDept.setTvRight(mSelectedDepartment.getDeptName());
                break;
            case BRIEF_CODE:
                // An empty intro is stored as returned, shown as not filled in, and sent as null
                // by next().
                shortIntro = data.getStringExtra("myBrief");
                if (!TextUtils.isEmpty(shortIntro)) {
                    mActionBrief.setTvRight("已填写");
                } else {
                    mActionBrief.setTvRight("未填写");
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Before the first avatar tap there is no picker, and the results are only passed to
        // super.
        if (mImagePicker != null)
            mImagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(int which, ActionSheetDialog.SheetItem sheetItem) {
        onRoleSelect(which);
        mActionRole.setTvRight(roles[which]);
    }
}
