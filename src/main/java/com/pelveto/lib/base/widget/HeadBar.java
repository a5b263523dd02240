/*
 * A title bar built in code from three TextViews in a row: 返回 on the left finishes the activity,
 * the title fills the middle, and the right text takes a listener. The title and right text come
 * from the label and rightText attributes.
 */
package com.pelveto.lib.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelveto.lib.R;

/**
 * 标题栏: 返回, the title, and a right text.
 */
public class HeadBar extends LinearLayout {
    private final TextView mTitle;
    private final TextView mRight;

    public HeadBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFF00CFA5);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeadBar);
        // getContext must be an Activity, or the cast throws on click.
        addText("返回", 0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
        // Weight 1 lets the title take all the width the other two leave.
        mTitle = addText(a.getString(R.styleable.HeadBar_label), 1);
        mTitle.setGravity(Gravity.CENTER);
        mRight = addText(a.getString(R.styleable.HeadBar_rightText), 0);
        a.recycle();
    }

    private TextView addText(String text, int weight) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(17);
        textView.setPadding(30, 30, 30, 30);
        // Weight 0 means wrap content; any other weight gets width 0, so the weight splits the
        // spare space. Example: 返回 and the right text wrap, and the title stretches.
        addView(textView, new LayoutParams(weight == 0 ? LayoutParams.WRAP_CONTENT : 0, LayoutParams.WRAP_CONTENT, weight));
        return textView;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setRightClickListener(OnClickListener listener) {
        mRight.setOnClickListener(listener);
    }
}
