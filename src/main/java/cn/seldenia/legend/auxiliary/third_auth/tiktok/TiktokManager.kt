/*
 * Holds process-wide TikTok login state: the AuthApi for the pending authorization, the login
 * callback, the requested scopes and a persisted PKCE code verifier. logIn stores the callback and
 * starts authorization with the enabled scopes. The callback activity then calls
 * updateGrantedScope and accessTokens, which exchange the code for a token, cache it and fetch
 * user info, reporting on the main thread. logOut revokes the cached token and blanks the cache.
 * Authorization and token exchange use the same verifier and redirect URI.
 */
package cn.seldenia.legend.auxiliary.third_auth.tiktok

import android.app.Activity
import android.net.Uri
import androidx.arch.core.executor.ArchTaskExecutor
import cn.seldenia.legend.R
import cn.seldenia.legend.auxiliary.third_auth.tiktok.model.AccessTokenResponse
import cn.seldenia.legend.auxiliary.third_auth.tiktok.model.MainViewModelViewState
import cn.seldenia.legend.auxiliary.third_auth.tiktok.model.ScopeModel
import cn.seldenia.legend.auxiliary.third_auth.tiktok.model.ScopeType
import cn.seldenia.legend.auxiliary.third_auth.tiktok.model.UserInfoQuery
import cn.seldenia.legend.auxiliary.third_auth.tiktok.model.UserInfoTiktok
import cn.seldenia.legend.auxiliary.third_auth.tiktok.uitl.TiktokACache
import cn.seldenia.legend.htool.helpers.KKPreference
import cn.seldenia.legend.htool.helpers.otherlogin.AuthData
import cn.seldenia.legend.loong_ball.LoongBall
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.tiktok.open.sdk.auth.AuthApi
import com.tiktok.open.sdk.auth.AuthRequest
import com.tiktok.open.sdk.auth.utils.PKCEUtils

class TiktokManager private constructor() {

    companion object {
        private const val accessTokenSaveKey = "accessTokenSaveKey"
        private var mTiktokManager: TiktokManager? = null
        /**
         * Lazily creates the single instance, and the recursive call then returns the stored one.
         */
        fun getInstance(): TiktokManager = mTiktokManager ?: let {
            mTiktokManager = TiktokManager()
            getInstance()
        }
    }

    /**
     * Non-null while an authorization is pending, and cleared only through clear().
     */
    var authApi: AuthApi? = null
        private set

    var callBack: TiktokLoginCallBack? = null
        private set

    /**
     * The callback is replaced even when an authorization is already pending, in which case
     * onAuthorize returns at once.
     */
    fun logIn(activity: Activity, mCallBack: TiktokLoginCallBack?) {
        callBack = mCallBack
        onAuthorize(activity)
    }

    fun resetCallBack() {
        callBack = null
    }

    private fun onAuthorize(mContext: Activity) {
        // Prevents a second authorization until clear() runs from the callback activity's
        // onDestroy.
        if (authApi != null) {
            return
        }
        authApi = AuthApi(mContext)
        val mScope = scopes()
        val redirectUri = Uri.parse(redirectUri()).toString()
        LogUtils.dTag("onAuthorize mScope", mScope)
        LogUtils.dTag("onAuthorize redirectUri", redirectUri)
        authApi?.authorize(
            AuthRequest(
                clientKey = tiktokClientKey(),
                scope = mScope,
                redirectUri = redirectUri,
                codeVerifier = codeVerifier()
            ),
            AuthApi.AuthMethod.TikTokApp
        )
    }

    /**
     * Joins the keys of enabled scopes in map order, using joinToString's default comma-and-space
     * separator. In the initial state only USER_INFO_BASIC is on, so the result is that single
     * value.
     */
    private fun scopes(): String {
        val scopeStates = viewState.scopeStates
        val list = mutableListOf<String>()
        for (entry in scopeStates) {
            if (entry.value.isOn) {
                list.add(entry.key.value)
            }
        }
        return list.joinToString()
    }

    private fun codeVerifier(): String {
        // Keyed by package name and stored in preferences, so the verifier survives restarts and
        // the token exchange sends the one used in authorize.
        val key = AppUtils.getAppPackageName() + "_key_code_verifier"
        var result = KKPreference.getInstance().getCustomAppProfile(key)
        // An empty stored value means no verifier has been generated yet.
        if (result.isEmpty()) {
            result = PKCEUtils.generateCodeVerifier()
            KKPreference.getInstance().addCustomAppProfile(key, result)
        }
        return result
    }

    fun clear() {
        authApi = null
    }

    fun redirectUri(): String {
        return "game365ego://" + AppUtils.getAppPackageName() + "/callback/"
    }

    fun tiktokClientKey(): String {
        return LoongBall.context.getString(R.string.loong_tiktok_client_key)
    }

    fun tiktokClientSecret(): String {
        return LoongBall.context.getString(R.string.loong_tiktok_client_secret)
    }

    /**
     * Splits on commas, drops values that ScopeType.fromValue does not map, and switches each
     * scope in the map on exactly when it was granted. For example, a grant listing only the basic
     * scope keeps USER_INFO_BASIC on and turns VIDEO_UPLOAD and VIDEO_LIST off. A granted scope
     * that is not in the map is ignored.
     */
    fun updateGrantedScope(grantedPermissions: String) {
        val grantedScopes = grantedPermissions.split(",").map {
            ScopeType.fromValue(it)
        }.filterNotNull()
        val mViewState = viewState
        val currentScopes = mViewState.scopeStates
        val newScopeStates = currentScopes.mapValues { (scopeType, scopeModel) ->
            scopeModel.copy(isOn = grantedScopes.contains(scopeType))
        }
        viewState = mViewState.copy(scopeStates = newScopeStates)
    }

    /*****************************授权、token、撤销******************************/
    interface TiktokAccessTokensCallBack {
        fun onAccessToken(userInfo: UserInfoTiktok)
        fun onAccessTokenFailed(mMsg: String)
    }

    /**
     * Runs two chained requests. The code is exchanged for a token and the token is cached. User
     * info is then fetched with the token type and the token joined by a space. Either error
     * reports a localized message to the caller, while the raw error goes only to the log.
     */
    fun accessTokens(authCode: String, mAccessTokensCallBack: TiktokAccessTokensCallBack) {
        UserInfoQuery.getAccessToken(
            authCode = authCode,
            redirectUri = redirectUri(),
            codeVerifier = codeVerifier(),
        ) { accessTokenResponse, err ->
            if (err != null) {
                onHandleFailure(
                    err,
                    LoongBall.context.getString(R.string.loong_access_token_error),
                    mAccessTokensCallBack
                )
            } else if (accessTokenResponse != null) {
                // Saved before the user info request, so logOut can still revoke the token if that
                // request fails.
                onSave(accessTokenResponse)
                UserInfoQuery.getUserInfo(
                    "${accessTokenResponse.tokenType} ${accessTokenResponse.accessToken}"
                ) { userInfo, err2 ->
                    if (err2 != null) {
                        onHandleFailure(
                            err2,
                            LoongBall.context.getString(R.string.loong_user_info_error),
                            mAccessTokensCallBack
                        )
                    } else if (userInfo != null) {
                        onHandleRes(userInfo, mAccessTokensCallBack)
                    }
                }
            }
        }
    }

    private fun onSave(mTokenResponse: AccessTokenResponse?) {
        // A null response is stored as an empty string, which onGetToken reads as no token.
        TiktokACache.getInstance().put(
            accessTokenSaveKey,
            if (mTokenResponse == null) "" else GsonUtils.toJson(mTokenResponse),
            31104000
        )
    }

    private fun onGetToken(): AccessTokenResponse? {
        val str = TiktokACache.getInstance().getAsString(accessTokenSaveKey)
        // Empty or unparsable cache content both yield null, so logOut then does nothing.
        return if (str.isEmpty()) null else {
            try {
                GsonUtils.fromJson(str, AccessTokenResponse::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }

    private fun onHandleRes(
        mUserInfoTiktok: UserInfoTiktok,
        mAccessTokensCallBack: TiktokAccessTokensCallBack
    ) {
        // Posting to the main thread lets callers finish activities or show toasts whatever thread
        // the query callback runs on.
        ArchTaskExecutor.getInstance().executeOnMainThread {
            mAccessTokensCallBack.onAccessToken(mUserInfoTiktok)
        }
    }

    private fun onHandleFailure(
        errorMsg: String,
        errorMsgPresent: String,
        mAccessTokensCallBack: TiktokAccessTokensCallBack
    ) {
        LogUtils.dTag("onHandleFailure", errorMsg)
        ArchTaskExecutor.getInstance().executeOnMainThread {
            mAccessTokensCallBack.onAccessTokenFailed(errorMsgPresent)
        }
    }

    /**
     * Returns quietly when no token is cached. Otherwise it revokes the token and blanks the cache
     * whether revocation succeeded or not, since both callback arguments are ignored.
     */
    fun logOut() {
        val token = onGetToken()
            ?: return
        UserInfoQuery.revokeAccess(token.accessToken) { _, _ ->
            onHandleLogOutResult()
        }
    }

    private fun onHandleLogOutResult() {
        // The cache is cleared from the main thread, like the other result handlers.
        ArchTaskExecutor.getInstance().executeOnMainThread {
            onSave(null)
        }
    }

    /**
     * Receives the final AuthData. It is held in callBack until logIn replaces it or resetCallBack
     * clears it.
     */
    interface TiktokLoginCallBack {
        fun onAccessToken(authData: AuthData)
    }

    /**
     * linkedMapOf keeps insertion order, so scopes lists scopes in this order.
     */
    private var viewState = MainViewModelViewState(
        false,
        scopeStates = linkedMapOf(
            ScopeType.USER_INFO_BASIC to ScopeModel(
                scope = ScopeType.USER_INFO_BASIC,
                description = R.string.loong_basic_scope_description,
                isOn = true,
                isUserInput = false
            ),
            ScopeType.VIDEO_UPLOAD to ScopeModel(
                scope = ScopeType.VIDEO_UPLOAD,
                description = R.string.loong_video_upload_scope_description,
                isOn = false,
                isUserInput = true
            ),
            ScopeType.VIDEO_LIST to ScopeModel(
                scope = ScopeType.VIDEO_LIST,
                description = R.string.loong_video_list_scope_description,
                isOn = false,
                isUserInput = true
            )
        )
    )
}
