/*
 * Shows the result of a credential audit. The "audit_result" extra picks one of two states, and
 * the button's action follows that state: a pass logs out, a failure returns to the profile form
 * with the same extras.
 */
package com.melnovex.app.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melnovex.app.login.R;
import com.melnovex.doctor.lib.base.Utils;
import com.pelveto.lib.base.BaseActivity;

public class AuditResultActivity extends BaseActivity implements View.OnClickListener {


    Button btComplete;
    TextView tvMsg;

    private boolean mAudit_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit);
        btComplete = findViewById(R.id.bt_complete);
        tvMsg = findViewById(R.id.tv_msg);
        // The default is true, so a launch with no extras shows the pass state.
        // AuthenticateActivity launches it that way.
        mAudit_result = getIntent().getBooleanExtra("audit_result", true);
        if (!mAudit_result) {
            tvMsg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.shenhe_false, 0, 0);
            tvMsg.setText(getIntent().getStringExtra("noPassReason"));
            btComplete.setText("重新认证");
        }
        btComplete.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // On a pass, the user is logged out. On a failure, every extra this screen received is
        // forwarded so the form can reload them.
        if (mAudit_result) {
            Utils.logout(this, null);
        } else {
            Intent intent = new Intent(this, PerfectPersonalInfoActivity.class);
            intent.putExtras(getIntent().getExtras());
            startActivity(intent);
        }

    }

}
