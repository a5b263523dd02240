/*
 * Collects a user's certificate numbers and page photos and submits them for audit. If
 * "audit_result" is false, it first fetches the earlier submission, fills the form from it and
 * freezes every field for viewing. Otherwise it opens an empty form shaped by the role code. A tap
 * on any of the four photo containers opens an image picker, and the uploaded file's server path
 * is stored as that container's tag. Validation and submission both read those tags through
 * getPicPath.
 */
package com.melnovex.app.login.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.melnovex.app.login.R;
import com.melnovex.doctor.lib.base.Constants;
import com.melnovex.doctor.lib.base.Utils;
import com.melnovex.doctor.lib.base.bean.entity.AuditEntity;
import com.melnovex.doctor.lib.base.bean.entity.AuthenticateEntity;
import com.melnovex.doctor.lib.base.bean.entity.ImageUpload;
import com.melnovex.doctor.lib.base.server.Server;
import com.pelveto.lib.base.ActivityStack;
import com.pelveto.lib.base.RxLifeActivity;
import com.pelveto.lib.base.widget.ActionView;
import com.pelveto.lib.base.widget.HeadBar;
import com.pelveto.lib.base.widget.InputView;
import com.pelveto.lib.dialog.ActionSheetDialog;
import com.pelveto.lib.imagepicker.ImagePicker;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthenticateActivity extends RxLifeActivity implements View.OnClickListener {

    private ImagePicker mImagePicker;
    private ActionView mActionCertificateName;
    private ActionView mActionIdCard;
    private InputView mIvCertificateNum;
    private InputView mIvTitleNum;
    private FrameLayout mFl_pic_container1;
    private FrameLayout mFl_info_container1;
    private FrameLayout mFl_pic_container2;
    private FrameLayout mFl_info_container2;
    /**
     * Role code that chooses the labels, the sections shown and the validator. It comes from the
     * intent in findView and may be replaced by the server's type in onDataResume.
     */
    private String mRole_id;
    private View mPicTitleContainer;
    private ResizeOptions mResizeOptions;
    private TextView mTvTitle;
    private TextView mTvCertificate;
    HeadBar headBar;
    /**
     * Certificate type code sent on submit. Only onCertificateNameClick sets it, so it stays null
     * unless the role "01" chooser path runs.
     */
    private String mBasicdocrType;

    /**
     * Remembers, per image Uri, whether that preview's delete button was shown. Binding the same
     * Uri again restores that state.
     */
    Map<Uri, Boolean> stateMap = new HashMap<>();
    String[] certificateNames = new String[]{"执业医师资格证", "助理执业医师资格证", "乡村医师执业资格证"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean auditResult = getIntent().getBooleanExtra("audit_result", true);
        String doctor_id = getIntent().getStringExtra("doctor_id");

        // For a failed audit, setContentView waits for the response. findView must then run before
        // onDataResume, because findView sets mRole_id from the intent and onDataResume overwrites
        // it with the server's type. Only the first entry of the response list is used.
        if (!auditResult) {
            subscribe(Server.service()
                    .queryPermission(doctor_id)
                    .subscribe(new RespSubscriber<List<AuditEntity>>(this) {
                        @Override
                        protected void onSuccess(List<AuditEntity> data) {
                            setContentView(R.layout.activity_authentication);
                            findView();
                            onDataResume(data.get(0));
                            freezeMode(findViewById(R.id.ll_root));
                        }
                    }));

        } else {
            setContentView(R.layout.activity_authentication);
            setUpView();
        }

    }

    /**
     * Fills the form from an earlier submission. Each photo is shown only when its path is
     * non-empty, and its container tag is set to that path, just as a fresh upload would set it.
     */
    private void onDataResume(AuditEntity data) {
        mRole_id = data.getType();
        mActionIdCard.setTvRight(data.idCard);
        // Passing false keeps the ID number taken from the server data rather than the intent's
        // "id_card".
        initUI(parseBasicdocrType(data.basicdocrType), false);
        if (!TextUtils.isEmpty(data.qualtCertNo))
            mIvCertificateNum.setRightText(data.qualtCertNo);
        if (!TextUtils.isEmpty(data.qualtCertUrl1))
            createImageItem(data.qualtCertUrl1, Uri.parse(Constants.IMAGE_URL + data.qualtCertUrl1), mFl_pic_container1);
        if (!TextUtils.isEmpty(data.qualtCertUrl2))
            createImageItem(data.qualtCertUrl2, Uri.parse(Constants.IMAGE_URL + data.qualtCertUrl2), mFl_info_container1);
        if (!TextUtils.isEmpty(data.titleCertUrl1))
            createImageItem(data.titleCertUrl1, Uri.parse(Constants.IMAGE_URL + data.titleCertUrl1), mFl_pic_container2);
        if (!TextUtils.isEmpty(data.titleCertUrl2))
            createImageItem(data.titleCertUrl2, Uri.parse(Constants.IMAGE_URL + data.titleCertUrl2), mFl_info_container2);
        if (!TextUtils.isEmpty(data.titleCertNo))
            mIvTitleNum.setRightText(data.titleCertNo);
    }

    // Maps the certificate type code to its index in certificateNames
    private int parseBasicdocrType(String basicdocrType) {
        // Any code not listed, and an empty or null code, returns -1. For example, "05" returns 1,
        // and onCertificateNameClick(1) maps it back to "05".
        int index = -1;
        if (!TextUtils.isEmpty(basicdocrType)) {
            switch (basicdocrType) {
                case "01":
                    index = 0;
                    break;
                case "02":
                    index = 2;
                    break;
                case "05":
                    index = 1;
                    break;

            }
        }
        return index;
    }

    private void setUpView() {
        findView();
        // A new form starts with the first certificate name, index 0, which also shows the title
        // section for role "01".
        initUI(0, true);
    }


    private void findView() {
        mActionCertificateName = findView(R.id.action_certificate_name);
        mActionIdCard = findView(R.id.action_id_card);
        mIvCertificateNum = findView(R.id.iv_certificate_num);
        mIvTitleNum = findView(R.id.iv_title_num);
        mTvTitle = findView(R.id.tv_title);
        mTvCertificate = findView(R.id.tv_certificate);
        mPicTitleContainer = findView(R.id.pic_title);
        mFl_pic_container1 = findView(R.id.fl_pic_container1);
        mFl_info_container1 = findView(R.id.fl_info_container1);
        mFl_pic_container2 = findView(R.id.fl_pic_container2);
        mFl_info_container2 = findView(R.id.fl_info_container2);
        headBar = findView(R.id.headBar);
        mFl_pic_container1.setOnClickListener(this);
        mFl_info_container1.setOnClickListener(this);
        mFl_pic_container2.setOnClickListener(this);
        mFl_info_container2.setOnClickListener(this);

        // Utils.makeRole combines the role id, which defaults to 1, with the hospital type. A null
        // result falls back to "01".
        int role_id = getIntent().getIntExtra("role_id", 1);
        String hospital_type = getIntent().getStringExtra("hospital_type");
        mRole_id = Utils.makeRole(role_id, hospital_type);
        mRole_id = mRole_id == null ? "01" : mRole_id;
    }

    /**
     * certificateName is an index into certificateNames. id_card set to true copies the ID number
     * from the intent.
     */
    private void initUI(int certificateName, boolean id_card) {
        if (id_card) mActionIdCard.setTvRight(getIntent().getStringExtra("id_card"));

        //set title
        if (getIntent().hasExtra("title"))
            headBar.setTitle(getIntent().getStringExtra("title"));

        // Role "01" lets the user choose among the certificate names. Roles "02" and "04" only
        // relabel the first section, and "03" relabels both sections. Any other code hides the
        // chooser and keeps the layout's texts.
        switch (mRole_id) {
            case "01":
                mActionCertificateName.setVisibility(View.VISIBLE);
                mActionCertificateName.setOnRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new ActionSheetDialog.Builder(This())
                                .setTitle("请选择资格证")
                                .addSheetItems(certificateNames)
                                .setOnSheetItemsClickListener(new ActionSheetDialog.OnSheetItemsClickListener() {
                                    @Override
                                    public void onClick(int which, ActionSheetDialog.SheetItem item) {
                                        onCertificateNameClick(which);
                                    }
                                }).build().show();
                    }
                });
                //初始化资格证类型, unless the code was empty or unknown (-1)
                if (certificateName >= 0) onCertificateNameClick(certificateName);
                break;
            case "02":
            case "04":
                mActionCertificateName.setVisibility(View.GONE);
                mIvCertificateNum.setLeftText("资格证编号");
                mTvCertificate.setText("请上传资格证照片页及信息页");
                break;
            case "03":
                mActionCertificateName.setVisibility(View.GONE);
                mIvCertificateNum.setLeftText("护士资格证编号");
                mTvCertificate.setText("请上传护士资格证照片页及信息页");
                mIvTitleNum.setLeftText("护士执业证编号");
                mTvTitle.setText("请上传护士执业证照片页及信息页");
                break;
            default:
                mActionCertificateName.setVisibility(View.GONE);
                break;

        }
    }

    public void next(View view) {

        // A validator returns true after showing a toast for the first missing item, so true means
        // stop. "01" and "02" check the certificate number and both of its pages. "03" also
        // requires the title number and both of its pages.
        switch (mRole_id) {
            case "01":
                if (ValidateForm1()) return;
                break;
            case "02":
                if (ValidateForm1()) return;
                break;
            case "03":
                if (ValidateForm3()) return;
                break;
        }

        String doctor_id = getIntent().getStringExtra("doctor_id");
        String id_card = getIntent().getStringExtra("id_card");

        // Each photo argument is the container's tag, which is null if no image was uploaded or
        // the image was deleted.
        subscribe(
                Server.service()
                        .doctorPermission(
                                doctor_id,
                                id_card,
                                mBasicdocrType,
                                mIvCertificateNum.getInputValue(),
                                getPicPath(mFl_pic_container1),
                                getPicPath(mFl_info_container1),
                                mIvTitleNum.getInputValue(),
                                getPicPath(mFl_pic_container2),
                                getPicPath(mFl_info_container2))
                        .subscribe(new RespSubscriber<AuthenticateEntity>(this) {
                            @Override
                            protected void onSuccess(AuthenticateEntity data) {
                                AuditSuccess();

                            }

                            // An empty response body is treated as success too.
                            @Override
                            protected void onDataNull() {
                                AuditSuccess();
                            }
                        }));
    }

    private void AuditSuccess() {
        // Passes the profile and registration screens to ActivityStack's pop-and-finish call, then
        // opens the result screen without extras, so it shows the pass state, and closes this one.
        ActivityStack.instance().popOutAndFinishSpecifiedActivity(PerfectPersonalInfoActivity.class, RegisterActivity.class);
        startActivity(AuditResultActivity.class);
        finish();
    }

    private boolean ValidateForm3() {
        if (TextUtils.isEmpty(mIvCertificateNum.getInputValue())) {
            showShortToast("请输入资格证证编号");
        } else if (mFl_pic_container1.getTag() == null) {
            showShortToast("请上传资格证照片页");
        } else if (mFl_info_container1.getTag() == null) {
            showShortToast("请上传资格证信息页");
        } else if (TextUtils.isEmpty(mIvTitleNum.getInputValue())) {
            showShortToast("请输入执业证编号");
        } else if (mFl_pic_container2.getTag() == null) {
            showShortToast("请上传执业证照片页");
        } else if (mFl_info_container2.getTag() == null) {
            showShortToast("请上传执业证信息页");
        } else return false;
        return true;
    }

    @SuppressWarnings("All")
    private boolean ValidateForm2() {
        if (TextUtils.isEmpty(mIvTitleNum.getInputValue())) {
            showShortToast("请输入职称证书编号");
        } else if (mFl_pic_container2.getTag() == null) {
            showShortToast("请上传职称证书照片页");
        } else if (mFl_info_container2.getTag() == null) {
            showShortToast("请上传职称证书信息页");
        } else return false;
        return true;
    }

    private boolean ValidateForm1() {
        if (TextUtils.isEmpty(mIvCertificateNum.getInputValue())) {
            showShortToast("请输入执业证编号");
        } else if (mFl_pic_container1.getTag() == null) {
            showShortToast("请上传执业证照片页");
        } else if (mFl_info_container1.getTag() == null) {
            showShortToast("请上传执业证信息页");
        } else return false;
        return true;
    }

    /**
     * The tag is set by createImageItem to the uploaded path and cleared by delete, so it is a String or null.
     */
    private String getPicPath(View container) {
        return (String) container.getTag();
    }

    /**
     * which indexes certificateNames. Only index 0, the first name, shows the title number and
     * title photo section. The second switch sets mBasicdocrType so it stays the inverse of
     * parseBasicdocrType: 0 gives "01", 1 gives "05" and 2 gives "02".
     */
    private void onCertificateNameClick(int which) {
        mActionCertificateName.setTvRight(certificateNames[which]);
        switch (which) {
            case 0:
                mPicTitleContainer.setVisibility(View.VISIBLE);
                mIvTitleNum.setVisibility(View.VISIBLE);
                mTvTitle.setVisibility(View.VISIBLE);
                break;
            default:
                mPicTitleContainer.setVisibility(View.GONE);
                mIvTitleNum.setVisibility(View.GONE);
                mTvTitle.setVisibility(View.GONE);
                break;
        }
        switch (which) {
            case 0:
                mBasicdocrType = "01";
                break;
            case 1:
                mBasicdocrType = "05";
                break;
            case 2:
                mBasicdocrType = "02";
                break;
        }
    }

    /**
     * Binds the image at uri into a preview item. A long press toggles that item's delete button
     * and records the new state in stateMap under the Uri.
     */
    public void imageBind(final Uri uri, final View itemView) {
        SimpleDraweeView draweeView = itemView.findViewById(R.id.draweeView);
        final View ivDelete = itemView.findViewById(R.id.iv_delete);
        // If a Uri has no entry in stateMap, its delete button starts hidden.
        ivDelete.setVisibility(stateMap.containsKey(uri) ? (stateMap.get(uri) ? View.VISIBLE : View.GONE) : View.GONE);

        // Created once and shared, so every preview is decoded at a size of about 450 by 750
        // rather than at full size.
        if (mResizeOptions == null) mResizeOptions = new ResizeOptions(450, 750);

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(mResizeOptions)
                .build();
        // Passing the old controller lets Fresco reuse the view's existing controller when the
        // preview is bound again.
        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(draweeView.getController()).build();

        draweeView.setController(controller);

        draweeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ivDelete.setVisibility(ivDelete.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                stateMap.put(uri, ivDelete.getVisibility() == View.VISIBLE);
                return true;
            }
        });
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the preview from its container and clears the container's uploaded path.
                ViewGroup viewGroup = (ViewGroup) itemView.getParent();
                viewGroup.removeView(itemView);
                // With the tag null, the validators report this page as missing again and the
                // submit call sends null for it.
                viewGroup.setTag(null);
            }
        });
    }

    @Override
    public void onClick(View view) {

        // Only the four photo containers register this listener, so the cast always receives a
        // FrameLayout.
        FrameLayout container = (FrameLayout) view;

        // A new picker is created on each tap and kept in the field, so result and permission
        // callbacks reach the picker for the latest tapped container.
        mImagePicker = new ImagePicker(this, new ImagePickCallback(container));
        mImagePicker.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mImagePicker != null) {
            // Activity results are forwarded to the picker only if a container has been tapped
            // since creation.
            mImagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mImagePicker != null)
            mImagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Records imagePath as the container's tag before binding the preview, which validation and
     * submission depend on.
     */
    final void createImageItem(String imagePath, Uri uri, FrameLayout container) {
        container.setTag(imagePath);

        // An existing second child is reused as the preview item. Picking again for the same
        // container replaces its image instead of adding another preview.
        View child = container.getChildAt(1);

        if (child == null) {
            child = LayoutInflater.from(This()).inflate(R.layout.lay_image_pick_item, container, false);
            // The inflated item's left and right margins are set to zero before it is added to the
            // container.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            params.leftMargin = 0;
            params.rightMargin = 0;
            container.addView(child);
        }
        imageBind(uri, child);
    }

    /**
     * Holds the container that was tapped, so the uploaded file's path is attached to that
     * container only.
     */
    class ImagePickCallback extends ImagePicker.Callback {
        final FrameLayout container;

        ImagePickCallback(FrameLayout container) {
            super(AuthenticateActivity.this.This());
            this.container = container;
        }

        @Override
        public void onStart() {
            showWaitingDialog();
        }

        @Override
        public void onSuccess(File file) {
            // The picked file is uploaded first. Only the server's fileUrl is stored as the tag,
            // while the preview shows the local file Uri.
            final Uri uri = Uri.fromFile(file);

            subscribe(
                    Server.service()
                            .uploadImage(Utils.createFilePart(This(), uri))
                            .subscribe(new RespSubscriber<ImageUpload>(AuthenticateActivity.this) {
                                @Override
                                protected void onSuccess(ImageUpload data) {
                                    createImageItem(data.fileUrl, uri, container);
                                }
                            }));
        }

        @Override
        public void onError(Throwable e) {
            // On a pick error the waiting dialog is closed, and the container keeps its previous
            // tag.
            stopWaitingDialog();
        }

    }

    /**
     * Recursively disables every view under parent. Buttons are hidden instead of disabled, so the
     * form can't be submitted again, and the disabled photo containers no longer open the picker.
     */
    void freezeMode(ViewGroup parent) {
        parent.setEnabled(false);
        for (int i = 0, c = parent.getChildCount(); i < c; ++i) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                freezeMode((ViewGroup) child);
            } else if (child instanceof Button) {
                child.setVisibility(View.GONE);
            } else child.setEnabled(false);
        }
    }
}
