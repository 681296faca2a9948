/*
 * Holds the SDK's process-wide settings in one eagerly created instance. Start-up code chains the
 * with/set methods and calls configure(); other code reads the getters, and server results are
 * stored later through the same setters. Game id, key and default host come from string resources
 * through the application context on every call. The protocol-agreed flag lives in KKPreference,
 * so it survives restarts.
 */
package cn.seldenia.legend.htool.htool_holder;


import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.seldenia.legend.R;
import cn.seldenia.legend.helpers.GameParamDecrypt;
import cn.seldenia.legend.htool.helpers.GameConfigBean;
import cn.seldenia.legend.htool.helpers.KKPreference;
import cn.seldenia.legend.htool.helpers.MenuButtonReadSatuWrapper;
import cn.seldenia.legend.htool.htool_context.LuContext;
import cn.seldenia.legend.htool.htool_model.GameApiModel;
import okhttp3.Interceptor;

/**
 * The SDK's configuration: HTTP set-up, the game's id and key, and what the server sent back
 * (API addresses, background, unread badges).
 */
public final class ConfigHolder {
    /**
     * Created at class load, so getInstance never returns null and every caller shares the same
     * fields.
     */
    private static final ConfigHolder instance = new ConfigHolder();

    public static ConfigHolder getInstance() {
        return instance;
    }

    private static final String PROTOCOL_AGREED = "protocol_agreed";
    /**
     * Mutated in place rather than replaced, so a list obtained from getInterceptors reflects
     * later withInterceptors calls.
     */
    private final List<Interceptor> interceptors = new ArrayList<>();
    /**
     * Zero until set, and getLoadingLayoutId then returns 0, which is not a valid resource id; the
     * same holds for requestWaitingMsgId.
     */
    @LayoutRes
    private int loadingLayoutId;
    @StringRes
    private int requestWaitingMsgId;
    private GameParamDecrypt gameParamDecrypt;
    private String apiHost;
    /**
     * Only configure() sets this and nothing here clears it, so isConfigured stays true for the
     * rest of the process.
     */
    private boolean configured;
    private boolean reFreshTokenOver;
    private GameConfigBean gameBackground;
    private MenuButtonReadSatuWrapper gameMsgRead;
    private GameApiModel gameApiUrl;

    private ConfigHolder() {
    }

    public ConfigHolder withInterceptors(Interceptor... i) {
        // Replaces rather than appends: withInterceptors(a) then withInterceptors(b) leaves only
        // b, and a call with no arguments empties the list.
        interceptors.clear();
        interceptors.addAll(Arrays.asList(i));
        return this;
    }

    public ConfigHolder withLoadingLayoutId(@LayoutRes int id) {
        loadingLayoutId = id;
        return this;
    }

    public ConfigHolder withRequestWaitingMsgId(@StringRes int id) {
        requestWaitingMsgId = id;
        return this;
    }

    public ConfigHolder setGameParamDecrypt(GameParamDecrypt decrypt) {
        gameParamDecrypt = decrypt;
        return this;
    }

    /** Points the SDK at another game server, e.g. "http://127.0.0.1:8080" in a test. */
    public ConfigHolder withApiHost(String host) {
        apiHost = host;
        return this;
    }

    public ConfigHolder configure() {
        configured = true;
        return this;
    }

    public boolean isConfigured() {
        return configured;
    }

    public ConfigHolder withReFreshTokenOver(boolean done) {
        reFreshTokenOver = done;
        return this;
    }

    public boolean isReFreshTokenOver() {
        return reFreshTokenOver;
    }

    public ConfigHolder withGameBackground(GameConfigBean bean) {
        gameBackground = bean;
        return this;
    }

    public GameConfigBean getGameBackground() {
        return gameBackground;
    }

    public ConfigHolder withGameMsgRead(MenuButtonReadSatuWrapper read) {
        gameMsgRead = read;
        return this;
    }

    public MenuButtonReadSatuWrapper getGameMsgRead() {
        return gameMsgRead;
    }

    public ConfigHolder withGameApiUrl(GameApiModel model) {
        gameApiUrl = model;
        return this;
    }

    public GameApiModel getGameApiUrl() {
        return gameApiUrl;
    }

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    public int getLoadingLayoutId() {
        return loadingLayoutId;
    }

    public int getRequestWaitingMsgId() {
        return requestWaitingMsgId;
    }

    public GameParamDecrypt getGameParamDecrypt() {
        return gameParamDecrypt;
    }

    /** The server's base address: the one set in code, else the game's string resource. */
    public String getApiHost() {
        // Any non-null host set in code wins; only null falls back to the resource.
        return apiHost != null ? apiHost : string(R.string.loong_api_host);
    }

    public String getGameId() {
        return string(R.string.loong_game_id);
    }

    public String getGameKey() {
        return string(R.string.loong_game_key);
    }

    /** True until the user has agreed to the protocol dialog once; kept across restarts. */
    public boolean isFirstLaunched() {
        // Only the stored string "1" counts as agreed; any other stored value reads as a first
        // launch.
        return !"1".equals(KKPreference.getInstance().getCustomAppProfile(PROTOCOL_AGREED));
    }

    public void setFirstLaunched(boolean first) {
        // Passing true writes a value other than "1", so isFirstLaunched becomes true again and
        // the agreement is reset; passing false writes "1".
        KKPreference.getInstance().addCustomAppProfile(PROTOCOL_AGREED, first ? "" : "1");
    }

    private static String string(@StringRes int id) {
        // Looked up on every call through LuContext rather than cached.
        return LuContext.getContext().getString(id);
    }
}
