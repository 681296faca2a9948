// Stand-in for AndroidAutoSize (me.jessyan.autosize): the design size, the real screen size and the
// adaptation options, set through fluent setters.
package me.jessyan.autosize;

public class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    DefaultAutoAdaptStrategy strategy;
    onAdaptListener listener;
    boolean excludeFontScale;
    boolean baseOnWidth = true;
    /**
     * Screen and design sizes start at zero and stay so until set; the library reads them from the
     * display and the manifest meta-data instead.
     */
    int screenWidth;
    int screenHeight;
    int designWidthInDp;
    int designHeightInDp;
    final UnitsManager unitsManager = new UnitsManager();

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    /** Fragments share their activity's display metrics here, so this has no effect. */
    public AutoSizeConfig setCustomFragment(boolean custom) {
        return this;
    }

    public AutoSizeConfig setAutoAdaptStrategy(DefaultAutoAdaptStrategy strategy) {
        this.strategy = strategy;
        return this;
    }

    /** True keeps sp equal to dp, ignoring the system font scale. */
    public AutoSizeConfig setExcludeFontScale(boolean exclude) {
        excludeFontScale = exclude;
        return this;
    }

    public AutoSizeConfig setBaseOnWidth(boolean baseOnWidth) {
        this.baseOnWidth = baseOnWidth;
        return this;
    }

    public AutoSizeConfig setScreenWidth(int px) {
        screenWidth = px;
        return this;
    }

    public AutoSizeConfig setScreenHeight(int px) {
        screenHeight = px;
        return this;
    }

    public AutoSizeConfig setDesignWidthInDp(int dp) {
        designWidthInDp = dp;
        return this;
    }

    public AutoSizeConfig setDesignHeightInDp(int dp) {
        designHeightInDp = dp;
        return this;
    }

    public AutoSizeConfig setOnAdaptListener(onAdaptListener listener) {
        this.listener = listener;
        return this;
    }

    public UnitsManager getUnitsManager() {
        return unitsManager;
    }
}
