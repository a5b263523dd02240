/*
 * Ends the activity's Rx subscriptions along with it: subscribe collects them and onDestroy
 * unsubscribes them all, so their callbacks stop once the screen is destroyed. RespSubscriber
 * turns each Resp into onSuccess, onDataNull or onCodeError while showing the waiting dialog.
 * ListRespSubscriber hands results to a LoadDataHelper instead and shows no dialog.
 */
package com.pelveto.lib.base;

import com.pelveto.lib.loadhelper.LoadDataHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Resp;
import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * 页面销毁时取消订阅
 */
public class RxLifeActivity extends BaseActivity {
    /**
     * Once unsubscribed, a CompositeSubscription unsubscribes anything added later right away.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    public void subscribe(Subscription subscription) {
        mSubscriptions.add(subscription);
    }

    @Override
    protected void onDestroy() {
        mSubscriptions.unsubscribe();
        super.onDestroy();
    }

    /**
     * 处理后台返回: onSuccess with data, onDataNull without, onCodeError for any other code.
     */
    public static class RespSubscriber<T> extends Subscriber<Resp<T>> {
        protected final BaseActivity activity;

        public RespSubscriber(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onStart() {
            // Runs on the thread that calls subscribe, so subscribe from the main thread.
            activity.showWaitingDialog();
        }

        @Override
        public void onCompleted() {
            activity.stopWaitingDialog();
        }

        @Override
        public void onError(Throwable e) {
            // onCompleted does not follow an error, so the dialog is stopped here too.
            activity.stopWaitingDialog();
            activity.showShortToast("网络异常,请稍后重试");
        }

        @Override
        public void onNext(Resp<T> resp) {
            // The code is checked first, so a failing code that comes with data still goes to
            // onCodeError. Example: a success code with null data gives onDataNull.
            if (resp.getCode() != Resp.SUCCESS) {
                onCodeError(resp.getCode(), resp.getMessage());
            } else if (resp.getData() == null) {
                onDataNull();
            } else {
                onSuccess(resp.getData());
            }
        }

        protected void onSuccess(T data) {
        }

        protected void onDataNull() {
        }

        protected void onCodeError(int code, String message) {
            activity.showShortToast(message);
        }
    }

    /**
     * 列表的一页交给 LoadDataHelper
     */
    public static class ListRespSubscriber<T> extends RespSubscriber<List<T>> {
        private final LoadDataHelper<T> mHelper;

        public ListRespSubscriber(BaseActivity activity, LoadDataHelper<T> helper) {
            super(activity);
            mHelper = helper;
        }

        /**
         * Empty, so no waiting dialog is shown for a list page; stopWaitingDialog in onCompleted
         * then has nothing to dismiss unless another call showed it.
         */
        @Override
        public void onStart() {
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            mHelper.onLoadFail();
        }

        @Override
        protected void onSuccess(List<T> data) {
            mHelper.onLoadSuccess(data);
        }

        @Override
        protected void onDataNull() {
            // A null page counts as an empty list, not as a failure.
            mHelper.onLoadSuccess(new ArrayList<T>());
        }

        @Override
        protected void onCodeError(int code, String message) {
            super.onCodeError(code, message);
            mHelper.onLoadFail();
        }
    }
}
