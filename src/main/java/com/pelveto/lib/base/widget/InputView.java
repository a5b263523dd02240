/*
 * An input row made of a label and an EditText, set up from the XML attributes label, android:hint
 * and android:inputType. getInputValue returns the typed text, setRightText replaces it, and
 * setLeftText replaces the label.
 */
package com.pelveto.lib.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelveto.lib.R;

/**
 * 输入行: a label and an edit field.
 */
public class InputView extends LinearLayout {
    private final TextView mLabel;
    private final EditText mEdit;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        mLabel = new TextView(context);
        mLabel.setText(a.getString(R.styleable.InputView_label));
        // The label is at least 260 pixels wide, so rows with short labels start their fields at
        // the same place.
        mLabel.setMinWidth(260);
        mEdit = new EditText(context);
        mEdit.setHint(a.getString(R.styleable.InputView_android_hint));
        // Plain text input when android:inputType is not set.
        mEdit.setInputType(a.getInt(R.styleable.InputView_android_inputType, InputType.TYPE_CLASS_TEXT));
        a.recycle();
        addView(mLabel);
        // Width 0 with weight 1 gives the field all the width left after the label.
        addView(mEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public String getInputValue() {
        return mEdit.getText().toString();
    }

    /**
     * Overwrites whatever the user typed.
     */
    public void setRightText(String text) {
        mEdit.setText(text);
    }

    public void setLeftText(String text) {
        mLabel.setText(text);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        mEdit.setOnEditorActionListener(listener);
    }
}
