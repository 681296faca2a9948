// Stand-in for AndroidAutoSize (me.jessyan.autosize): sets an activity's (and the application's)
// density so that the screen width (or height) equals the design size in dp.
package me.jessyan.autosize;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DefaultAutoAdaptStrategy {

    /**
     * Public in the library, where it also skips targets marked CancelAdapt and takes a
     * CustomAdapt target's own design size; neither is checked here.
     */
    void applyAdapt(Object target, Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        if (config.listener != null) config.listener.onAdaptBefore(target, activity);
        int screen = config.baseOnWidth ? config.screenWidth : config.screenHeight;
        int design = config.baseOnWidth ? config.designWidthInDp : config.designHeightInDp;
        if (screen > 0 && design > 0) {
            float density = (float) screen / design;
            float fontScale = config.excludeFontScale ? 1f : activity.getResources().getConfiguration().fontScale;
            setDensity(activity.getResources().getDisplayMetrics(), density, fontScale, config.unitsManager);
            setDensity(activity.getApplication().getResources().getDisplayMetrics(), density, fontScale,
                    config.unitsManager);
        }
        if (config.listener != null) config.listener.onAdaptAfter(target, activity);
    }

    private static void setDensity(DisplayMetrics metrics, float density, float fontScale, UnitsManager units) {
        if (units.supportDP) {
            metrics.density = density;
            metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        }
        if (units.supportSP) metrics.scaledDensity = density * fontScale;
    }
}
