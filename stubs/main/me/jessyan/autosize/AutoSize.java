// Stand-in for AndroidAutoSize (me.jessyan.autosize): adapts every activity as it is created.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class AutoSize {
    private static Application registered;

    /** Everything runs in one process here; checkAndInit does the work. */
    public static void initCompatMultiProcess(Context context) {
    }

    public static void checkAndInit(Application application) {
        if (registered == application) return;
        registered = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                DefaultAutoAdaptStrategy strategy = AutoSizeConfig.getInstance().strategy;
                // With no strategy set nothing is adapted; the library falls back to
                // DefaultAutoAdaptStrategy.
                if (strategy != null) strategy.applyAdapt(activity, activity);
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
            }
        });
    }
}
