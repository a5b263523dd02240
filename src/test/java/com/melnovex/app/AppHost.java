/*
 * Launches the app's launcher activity under Robolectric, then builds each activity that the
 * current one starts, until one starts none. It prints the last activity's class name followed by
 * the visible text of its view tree.
 */
package com.melnovex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric: the manifest's launcher activity, then each screen it opens,
 * and prints what the last screen shows. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        // getNextStartedActivity removes the intent it returns, so the loop moves one screen at a
        // time and ends when a screen has started nothing.
        while (intent != null) {
            Class<?> screen = Class.forName(intent.getComponent().getClassName());
            // setup runs the activity through create, start and resume, so anything it launches in
            // those steps is recorded.
            activity = Robolectric.buildActivity((Class<? extends Activity>) screen, intent).setup().get();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        StringBuilder screen = new StringBuilder(activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
    }

    private static void print(View view, StringBuilder screen) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and edit fields are TextViews too, and an empty one prints its hint in
            // brackets.
            screen.append("\n  ").append(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), screen);
        }
    }
}
