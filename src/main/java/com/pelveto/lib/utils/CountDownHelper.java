/*
 * Counts down on a TextView: start disables the view and shows the whole seconds left plus the
 * description, and the finish restores the original text and enables the view again. wrap must be
 * called before start.
 */
package com.pelveto.lib.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 倒计时: the view shows the seconds left and can't be clicked until the count ends.
 */
public class CountDownHelper {
    private String mDescription = "";
    private int mDuration;
    private TextView mView;
    private CountDownTimer mTimer;

    public CountDownHelper description(String suffix) {
        mDescription = suffix;
        return this;
    }

    public CountDownHelper duration(int seconds) {
        mDuration = seconds;
        return this;
    }

    public CountDownHelper wrap(TextView view) {
        mView = view;
        return this;
    }

    public void start() {
        final CharSequence text = mView.getText();
        mView.setEnabled(false);
        // The seconds are widened to long before multiplying, so a large duration doesn't overflow
        // int.
        mTimer = new CountDownTimer(mDuration * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 4200 ms left shows 5, and 4000 ms shows 4.
                mView.setText((millisUntilFinished + 999) / 1000 + mDescription);
            }

            @Override
            public void onFinish() {
                mView.setText(text);
                mView.setEnabled(true);
            }
        }.start();
    }

    public void destroy() {
        // Cancelling skips onFinish, so the view keeps the countdown text and stays disabled.
        if (mTimer != null) mTimer.cancel();
    }
}
