/*
 * Checks shared rules under Robolectric: number formats, role codes, how a response subscriber
 * splits its answers, paging in LoadDataHelper, and finishing activities through the activity
 * stack. Each test builds its own activities.
 */
package com.melnovex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnovex.app.login.R;
import com.melnovex.app.login.activity.AgainBindPhoneActivity;
import com.melnovex.app.login.activity.AuditResultActivity;
import com.melnovex.app.login.activity.VerifyIdentityActivity;
import com.melnovex.doctor.lib.base.Utils;
import com.pelveto.lib.base.ActivityStack;
import com.pelveto.lib.base.BaseActivity;
import com.pelveto.lib.base.RxLifeActivity;
import com.pelveto.lib.loadhelper.LoadDataHelper;
import com.pelveto.lib.utils.RegularUtils;
import com.pelveto.pulllayout.SimplePullLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit2.Resp;
import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void mobileAndIdCardRules() {
        assertTrue(RegularUtils.isMobile("13912345678"));
        // A second digit of 2 is outside 3-9. The next two fail on length, with 10 and 12 digits.
        assertFalse(RegularUtils.isMobile("12912345678"));
        assertFalse(RegularUtils.isMobile("1391234567"));
        assertFalse(RegularUtils.isMobile("139123456789"));
        assertTrue(RegularUtils.isIDCard("110101198001010117"));
        assertTrue(RegularUtils.isIDCard("11010119800101015X"));
        assertTrue(RegularUtils.isIDCard("110101800101011"));
        // Sixteen digits match neither the 15-digit nor the 18-digit form, and the last place
        // takes only a digit, X or x.
        assertFalse(RegularUtils.isIDCard("1101011980010101"));
        assertFalse(RegularUtils.isIDCard("11010119800101011A"));
    }

    /**
     * Role 2 gives 03 whatever the hospital type. Role 1 maps hospital types 2, 3 and 4 to 02, 05
     * and 04, and maps null, 1 or 9 to 01.
     */
    @Test
    public void roleFollowsTheRoleThenTheHospitalType() {
        assertEquals("03", Utils.makeRole(2, "2"));
        assertEquals("01", Utils.makeRole(1, null));
        assertEquals("01", Utils.makeRole(1, "1"));
        assertEquals("02", Utils.makeRole(1, "2"));
        assertEquals("05", Utils.makeRole(1, "3"));
        assertEquals("04", Utils.makeRole(1, "4"));
        assertEquals("01", Utils.makeRole(1, "9"));
    }

    @Test
    public void respSubscriberSplitsSuccessNoDataAndCodeError() {
        BaseActivity activity = Robolectric.setupActivity(VerifyIdentityActivity.class);
        List<String> calls = new ArrayList<>();
        Gson gson = new Gson();
        // Gson fills the fields by reflection, and the second answer has no data, so its data
        // stays null.
        List<Resp<String>> answers = Arrays.asList(
                gson.fromJson("{\"code\":200,\"data\":\"x\"}", new TypeToken<Resp<String>>() {}.getType()),
                gson.fromJson("{\"code\":200}", new TypeToken<Resp<String>>() {}.getType()),
                gson.fromJson("{\"code\":500,\"message\":\"帐号或密码错误\"}", new TypeToken<Resp<String>>() {}.getType()));
        RxLifeActivity.RespSubscriber<String> subscriber = new RxLifeActivity.RespSubscriber<String>(activity) {
            @Override
            protected void onSuccess(String data) {
                calls.add("success " + data);
                // A dialog is showing while a success is handled.
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
            }

            @Override
            protected void onDataNull() {
                calls.add("no data");
            }
        };
        // Observable.from emits synchronously, so every answer has been handled by the time
        // subscribe returns.
        Observable.from(answers).subscribe(subscriber);
        assertEquals(Arrays.asList("success x", "no data"), calls);
        // The code 500 answer reaches neither callback. Its message is toasted instead, and the
        // dialog is closed at the end.
        assertEquals("帐号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A subscriber without overrides: a failed stream toasts the fixed network message.
        Observable.<Resp<String>>error(new Exception()).subscribe(new RxLifeActivity.RespSubscriber<String>(activity));
        assertEquals("网络异常,请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The tall screen lets the ten rows of page 1 fit, so the list cannot scroll down once laid
     * out, and the layout pass itself asks for page 2.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void pagingReplacesOnRefreshExtendsAtTheEndAndStopsAfterAShortPage() {
        Activity activity = Robolectric.setupActivity(VerifyIdentityActivity.class);
        SimplePullLayout pull = new SimplePullLayout(activity, null);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        pull.addView(list);
        activity.setContentView(pull);
        BaseQuickAdapter<String> adapter = new BaseQuickAdapter<String>(R.layout.lay_chhose_hospital, new ArrayList<>()) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(R.id.tv_hos, item);
            }
        };
        list.setAdapter(adapter);
        List<Integer> pages = new ArrayList<>();
        // The engine only records the page it is asked for, and the test answers each request
        // itself through onLoadSuccess.
        LoadDataHelper<String> helper = new LoadDataHelper<>(activity, pull, adapter, (page, size) -> pages.add(page));
        helper.attachBasePullLayout(pull);

        // postRefresh posts to the main looper, so page 1 is requested only when idle runs it.
        pull.postRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        helper.onLoadSuccess(new ArrayList<>(Collections.nCopies(10, "a")));
        shadowOf(Looper.getMainLooper()).idle();
        // Ten rows left mPage at 2 and mNoMore false, so the laid-out list, already at its bottom,
        // asked for page 2.
        assertEquals(Arrays.asList(1, 2), pages);
        helper.onLoadSuccess(new ArrayList<>(Collections.nCopies(3, "b")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, adapter.getItemCount());
        // Three rows are fewer than PAGE_SIZE, so mNoMore blocks page 3, and the adapter holds 10
        // + 3 = 13 rows.
        assertEquals(Arrays.asList(1, 2), pages);

        pull.postRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        helper.onLoadSuccess(new ArrayList<>(Collections.nCopies(2, "c")));
        // The refresh resets the pager and asks for page 1 again. Its answer replaces the 13 rows
        // with 2 and stops the spinner.
        assertEquals(Arrays.asList(1, 2, 1), pages);
        assertEquals(2, adapter.getItemCount());
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void activityStackFinishesTheNamedClassesOrAllButOne() {
        // The test relies on each set-up activity being recorded in ActivityStack.
        Activity again = Robolectric.setupActivity(AgainBindPhoneActivity.class);
        Activity audit = Robolectric.setupActivity(AuditResultActivity.class);
        Activity verify = Robolectric.setupActivity(VerifyIdentityActivity.class);
        ActivityStack.instance().popOutAndFinishSpecifiedActivity(AgainBindPhoneActivity.class);
        assertTrue(again.isFinishing());
        assertFalse(audit.isFinishing());
        // Every activity except the named class is finished.
        ActivityStack.instance().remainSpecifiedActivityAndFinishAll(VerifyIdentityActivity.class);
        assertTrue(audit.isFinishing());
        assertFalse(verify.isFinishing());
    }
}
