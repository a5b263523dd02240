/*
 * Lists the departments of the hospital given by the "hospital_id" extra and returns the tapped
 * one to the caller. The list appears only after the request succeeds. Each row's click listener
 * sets RESULT_OK with the Department under "dept" and closes the screen. If the user leaves
 * without a tap, no result is set.
 */
package com.melnovex.app.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnovex.app.login.R;
import com.melnovex.doctor.lib.base.Utils;
import com.melnovex.doctor.lib.base.bean.entity.Department;
import com.melnovex.doctor.lib.base.server.Server;
import com.pelveto.lib.base.RxLifeActivity;
import com.pelveto.lib.base.widget.HeadBar;

import java.util.List;

public class DeptListActivity extends RxLifeActivity {
    RecyclerView recyclerView;
    HeadBar headBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_list);
        findView();
        headBar.setTitle("选择科室");
        recyclerView.addItemDecoration(Utils.createItemDecoration(this));

        String hospital_id = getIntent().getStringExtra("hospital_id");

        subscribe(
                Server.service()
                        .queryDeptList(hospital_id)
                        .subscribe(new RespSubscriber<List<Department>>(this) {
                            @Override
                            protected void onSuccess(List<Department> data) {
                                recyclerView.setAdapter(new DeptAdapter(data));
                            }
                        }));

    }

    private void findView() {
        recyclerView = findViewById(R.id.recyclerView);
        headBar = findViewById(R.id.headBar);
    }

    /**
     * Binds each Department to the single TextView of item_text, showing its name left-aligned and
     * vertically centred.
     */
    class DeptAdapter extends BaseQuickAdapter<Department> {

        public DeptAdapter(List<Department> data) {
            super(R.layout.item_text, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final Department department) {
            TextView itemView = (TextView) helper.itemView;
            itemView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            itemView.setText(department.getDeptName());
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // putExtra accepts the Department object only because it is Serializable or
                    // Parcelable, so the caller reads the whole entity back from "dept".
                    setResult(RESULT_OK, new Intent().putExtra("dept", department));
                    finish();
                }
            });
        }
    }

}
