/*
 * Static access to the application Context, taken from AppGlobals on each call rather than cached
 * here.
 */
package cn.seldenia.legend.htool.htool_context;

import android.content.Context;

import com.example.litepal.AppGlobals;

/**
 * The application context for the toolkit's views and beans.
 */
public final class LuContext {
    private LuContext() {
    }

    public static Context getContext() {
        return AppGlobals.getApplication();
    }
}
