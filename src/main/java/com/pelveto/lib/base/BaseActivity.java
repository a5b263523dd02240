/*
 * Registers the activity with ActivityStack for its lifetime and offers helpers for toasts, views,
 * the keyboard and a single waiting dialog. The dialog is made on the first showWaitingDialog,
 * reused after that, and dismissed in onDestroy.
 */
package com.pelveto.lib.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 所有页面的基类: toasts, the waiting dialog, and the ActivityStack entry while it lives.
 */
public class BaseActivity extends Activity {
    private ProgressDialog mWaitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.instance().push(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity goes away, so a showing dialog does not outlive its
        // window.
        stopWaitingDialog();
        ActivityStack.instance().remove(this);
        super.onDestroy();
    }

    public void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * Unchecked: a view of another type throws ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    public BaseActivity This() {
        return this;
    }

    public String getText(TextView textView) {
        return textView.getText().toString();
    }

    public void hideSoftInput() {
        View focus = getCurrentFocus();
        // Nothing happens when no view has focus.
        if (focus != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * 在主线程执行
     */
    public void post(Runnable runnable) {
        // runOnUiThread runs the task at once when already on the main thread, and otherwise posts
        // it there.
        runOnUiThread(runnable);
    }

    public void showWaitingDialog() {
        if (mWaitingDialog == null) {
            mWaitingDialog = new ProgressDialog(this);
            mWaitingDialog.setMessage("请稍候...");
        }
        mWaitingDialog.show();
    }

    public void stopWaitingDialog() {
        // A dialog that was never created needs no dismissing.
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
        }
    }
}
