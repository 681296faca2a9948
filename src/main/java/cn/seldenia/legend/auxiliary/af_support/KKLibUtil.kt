/*
 * Starts Adjust and Firebase Analytics through one eager singleton. onInit takes the application
 * context from LoongBall and starts Adjust in its sandbox environment with the app token from
 * resources.
 */
package cn.seldenia.legend.auxiliary.af_support

import cn.seldenia.legend.R
import cn.seldenia.legend.loong_ball.LoongBall

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Starts the tracking services that AnalyticsEventUtil reports to.
 */
class KKLibUtil private constructor() {

    fun onInit() {
        val app = LoongBall.context
        // Adjust checks the token itself: with an empty or malformed one it logs an error and
        // stays off.
        val token = app.getString(R.string.loong_adjust_app_token)
        Adjust.initSdk(AdjustConfig(app, token, AdjustConfig.ENVIRONMENT_SANDBOX))
        // Called here only so the Analytics instance for the app gets created.
        FirebaseAnalytics.getInstance(app)
    }

    companion object {
        private val mInstance = KKLibUtil()

        @JvmStatic
        fun getInstance() = mInstance
    }
}
