/*
 * Shows a paged, pull-to-refresh list of hospitals from the server and hands the tapped one back
 * to the caller. onCreate wires the RecyclerView, adapter and LoadDataHelper, then starts a
 * refresh. The helper calls back into requestData with a page and page size, and the response goes
 * back to it through ListRespSubscriber. The search key stores the typed text in word, resets
 * paging and refreshes, so later pages are queried with that keyword.
 */
package com.melnovex.app.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnovex.app.login.R;
import com.melnovex.doctor.lib.base.Utils;
import com.melnovex.doctor.lib.base.bean.entity.Hospital;
import com.melnovex.doctor.lib.base.server.Server;
import com.pelveto.lib.base.RxLifeActivity;
import com.pelveto.lib.base.widget.HeadBar;
import com.pelveto.lib.loadhelper.IListDataRequestEngine;
import com.pelveto.lib.loadhelper.LoadDataHelper;
import com.pelveto.pulllayout.SimplePullLayout;

import java.util.ArrayList;

/**
 * 选择医院的页面
 */
public class HospitalListActivity extends RxLifeActivity implements IListDataRequestEngine, TextView.OnEditorActionListener {
    /**
     * 标题栏
     */
    HeadBar headBar;
    /**
     * 列表
     */
    RecyclerView recyclerView;
    /**
     * 下拉刷新的相关控件
     */
    private SimplePullLayout mPullLayout;
    /**
     * 列表加载辅助类
     */
    private LoadDataHelper<Hospital> mHelper;
    /**
     * 搜索的关键字
     */
    String word;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_hospital);

        recyclerView = findView(R.id.recyclerView);
        mPullLayout = findView(R.id.pull_layout);
        headBar = findViewById(R.id.headBar);
        EditText editSearch = findViewById(R.id.edit_search);
        headBar.setTitle("选择医院");

        setUpView();

        HospitalListAdapter adapter = new HospitalListAdapter();
        recyclerView.setAdapter(adapter);
        editSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editSearch.setInputType(InputType.TYPE_CLASS_TEXT);
        editSearch.setSingleLine(true);
        editSearch.setOnEditorActionListener(this);

        // The helper is built after the adapter is set and before postRefresh, because the refresh
        // ends in requestData, which reads mHelper.
        mHelper = new LoadDataHelper<>(this, (ViewGroup) recyclerView.getParent(), adapter, this);
        mHelper.attachBasePullLayout(mPullLayout);

        //开始请求数据
        mPullLayout.postRefresh();
    }

    /**
     * 为RecyclerView添加分割线
     */
    private void setUpView() {
        recyclerView.addItemDecoration(Utils.createItemDecoration(this));
    }

    @Override
    public void requestData(int page, int pageSize) {
        // word is null until a non-empty search is made, so the first query carries no keyword.
        // The subscription goes through the RxLifeActivity subscribe helper.
        subscribe(Server.service().queryHospital(word, page, pageSize).subscribe(new ListRespSubscriber(this, mHelper)));
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean isSearchAction = actionId == EditorInfo.IME_ACTION_SEARCH;//是否是搜索事件
        if (isSearchAction) {//点击搜索
            hideSoftInput();//隐藏键盘
            String s = getText(v);
            // Empty text becomes null rather than an empty string, so clearing the box and
            // searching sends a query without a keyword.
            word = TextUtils.isEmpty(s) ? null : s;
            // Paging is reset before the refresh so a new keyword starts from the first page
            // instead of continuing the previous page index.
            mHelper.resetPager();
            mPullLayout.postRefresh();
        }

        // Only the search action is reported as handled; other editor actions keep their default
        // behaviour.
        return isSearchAction;
    }

    /**
     * 选中了一个医院
     *
     * @param hospital
     */
    private void onItemClick(Hospital hospital) {
        // The caller must read the result under the "hospital" key. For putExtra to accept it,
        // Hospital has to be Parcelable or Serializable.
        setResult(RESULT_OK, new Intent().putExtra("hospital", hospital));
        finish();
    }

    /**
     * 选择医院列表的adapter
     */
    class HospitalListAdapter extends BaseQuickAdapter<Hospital> {

        HospitalListAdapter() {
            // The adapter starts with an empty list, and rows appear only after responses from
            // requestData reach mHelper.
            super(R.layout.lay_chhose_hospital, new ArrayList<>());
        }

        @Override
        protected void convert(BaseViewHolder helper, final Hospital hospital) {
            TextView tvHos = helper.getView(R.id.tv_hos);
            helper.setText(R.id.tv_pos_location, "地址:" + hospital.getAddress());
            tvHos.setText(hospital.getName());

            // The listener is set again on every bind, so a recycled row always reports the
            // hospital it currently shows.
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(hospital);
                }
            });
        }
    }
}
