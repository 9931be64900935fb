/*
 * Keeps the application's list of live activities in step with the activity lifecycle: each
 * activity is added when created and removed when destroyed, and every other callback does
 * nothing.
 */
package com.talveto.flowertown;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 记录打开的Activity，供 MainApplication.shutAll 关闭
 */
public class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * The application that owns the list, set once in the constructor.
     */
    private final MainApplication application;

    public MyActivityLifecycleCallbacks(MainApplication application) {
        this.application = application;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Added at creation rather than on start, so an activity stays listed while stopped or in
        // the background until it is destroyed.
        application.addIntoList(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        application.removeFromList(activity);
    }
}
