/*
 * getApplication reaches the framework's ActivityThread.currentApplication() by reflection, so
 * code without a Context can still get the Application. It throws IllegalStateException both when
 * the reflection fails and when no Application exists yet.
 */
package com.example.litepal;

import android.app.Application;

/**
 * The process Application, found without being handed a context.
 */
public final class AppGlobals {
    private AppGlobals() {
    }

    public static Application getApplication() {
        Application application;
        try {
            application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (application == null) {
            throw new IllegalStateException("Application not created yet");
        }
        return application;
    }
}
