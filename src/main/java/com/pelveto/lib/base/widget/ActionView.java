/*
 * A row made of a label and a right-hand text, both read from the label and rightText XML
 * attributes. setTvRight replaces the right text, and a click listener goes on that text alone.
 */
package com.pelveto.lib.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelveto.lib.R;

/**
 * 选择行: a label and the chosen value on the right.
 */
public class ActionView extends LinearLayout {
    private final TextView mRight;

    public ActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(0, 30, 0, 30);
        // The TypedArray is recycled right after both strings are read, as Android requires.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionView);
        TextView label = new TextView(context);
        label.setText(a.getString(R.styleable.ActionView_label));
        mRight = new TextView(context);
        mRight.setText(a.getString(R.styleable.ActionView_rightText));
        a.recycle();
        // Width 0 with weight 1 gives the label all spare width, which pushes the right text to
        // the end.
        addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mRight);
    }

    public void setTvRight(String text) {
        mRight.setText(text);
    }

    public void setOnRightClickListener(OnClickListener listener) {
        mRight.setOnClickListener(listener);
    }
}
