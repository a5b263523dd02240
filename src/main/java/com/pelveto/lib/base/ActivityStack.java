/*
 * Tracks live activities: every BaseActivity pushes itself in onCreate and removes itself in
 * onDestroy, and the two finish methods pick from that list by exact class.
 */
package com.pelveto.lib.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 存活的页面
 */
public class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();
    private final List<Activity> mActivities = new ArrayList<>();

    public static ActivityStack instance() {
        return INSTANCE;
    }

    void push(Activity activity) {
        mActivities.add(activity);
    }

    void remove(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * 关闭除了这个类以外的所有页面
     */
    public void remainSpecifiedActivityAndFinishAll(Class<?> cls) {
        // Loops over a copy, so removals from the list cannot disturb the loop. Classes are
        // compared exactly, so subclasses of cls are finished too.
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (activity.getClass() != cls) activity.finish();
        }
    }

    /**
     * 关闭这些类的页面
     */
    public void popOutAndFinishSpecifiedActivity(Class<?>... classes) {
        List<Class<?>> list = Arrays.asList(classes);
        for (Activity activity : new ArrayList<>(mActivities)) {
            // Also an exact class match; when no classes are given, nothing is finished.
            if (list.contains(activity.getClass())) activity.finish();
        }
    }
}
