/*
 * Single entry point that wires up third-party libraries and the shared network configuration, and
 * hands out the proxy singletons that other code reaches through it. init runs its setup once and
 * takes the application from AppGlobals. initvs takes a Context and covers storage, screen
 * adaptation, the database and the startup requests. The screen helpers fold width and height into
 * landscape form, with the larger value as width and the smaller as height, so AutoSize gets the
 * same numbers in either orientation.
 */
package cn.seldenia.legend.loong_ball

import android.app.Activity
import android.app.Application
import android.content.Context

import cn.seldenia.legend.R
import cn.seldenia.legend.auxiliary.af_support.KKLibUtil
import cn.seldenia.legend.auxiliary.third_auth.SevenPlayTwitterManager
import cn.seldenia.legend.catches.HttpsInter
import cn.seldenia.legend.catches.PageListen
import cn.seldenia.legend.check_in.proxy.AuthProxy
import cn.seldenia.legend.exchange.proxy.PaymentProxy
import cn.seldenia.legend.helpers.GameParamDecrypt
import cn.seldenia.legend.helpers.crash.KKCrashUtils
import cn.seldenia.legend.htool.htool_holder.ConfigHolder
import cn.seldenia.legend.htool.views.toasty.Toasty
import cn.seldenia.legend.process_request.adjustEvents
import cn.seldenia.legend.process_request.gameApi
import cn.seldenia.legend.process_request.historyCrash
import cn.seldenia.legend.process_request.onRefreshToken
import cn.seldenia.legend.typer.GamePartDelegate
import cn.seldenia.legend.updata.VerReqProxy
import cn.seldenia.legend.window_flyer.xf.KXF

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.Utils
import com.example.litepal.AppGlobals
import com.example.litepal.withKotlin.LitePal
import com.tencent.mmkv.MMKV
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.google.GoogleEmojiProvider

import java.util.Locale

import kotlin.jvm.JvmStatic
import kotlin.math.max
import kotlin.math.min

import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.DefaultAutoAdaptStrategy
import me.jessyan.autosize.onAdaptListener

import okhttp3.logging.HttpLoggingInterceptor

object LoongBall {
    /**
     * The flag is set before any setup step, so a second init call returns at once even if a step
     * below has thrown.
     */
    private var isInit = false

    @JvmStatic
    fun init() {
        if (isInit) return
        isInit = true
        // Sets global toast defaults: untinted icons, queued toasts, RTL layout and the info text
        // and background colours.
        Toasty.Config.getInstance()
            .tintIcon(false)
            .allowQueue(true)
            .setRTL(true)
            .setInfoTextColor(R.color.loong_white)
            .setInfoBgColor(R.color.loong_cs_line)
            .apply()

        SevenPlayTwitterManager.getInstance().twitterInit()

        KKLibUtil.getInstance().onInit()

        EmojiManager.install(GoogleEmojiProvider())

        val loggingInterceptor = HttpLoggingInterceptor()
        // Request and response bodies carry tokens and payment data: logged in debuggable builds only.
        loggingInterceptor.level =
            if (AppUtils.isAppDebug()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        // Registers both interceptors, the loading layout, the waiting-message string and the
        // parameter decryptor on the shared ConfigHolder, then commits them with configure().
        configurator
            .withInterceptors(HttpsInter(), loggingInterceptor)
            .withLoadingLayoutId(R.layout.loong_july_loader_layout)
            .withRequestWaitingMsgId(R.string.loong_july_state_layout_no_data)
            .setGameParamDecrypt(GameParamDecrypt())
            .configure()
        // Uses the application from AppGlobals rather than a passed Context.
        KKCrashUtils.getInstance().init(context)
    }


    /**
     * Not guarded, so every call repeats the setup (PageListen registers its callbacks once). MMKV
     * is initialised first, ahead of the other setup steps here.
     */
    fun initvs(mContext: Context) {
        MMKV.initialize(mContext)
        PageListen.get().initialize()
        // These two AutoSize calls use the global application, not mContext.
        AutoSize.initCompatMultiProcess(context)
        AutoSize.checkAndInit(context)
        // Adapts on width, ignoring the system font scale. Screen and design sizes come from the
        // landscape-normalised helpers below.
        AutoSizeConfig.getInstance()
            .setCustomFragment(true)
            .setAutoAdaptStrategy(DefaultAutoAdaptStrategy())
            .setExcludeFontScale(true)
            .setBaseOnWidth(true)
            .setScreenHeight(onScreenHeight())
            .setScreenWidth(onScreenWidth())
            .setDesignWidthInDp(onDesignWidth())
            .setDesignHeightInDp(onDesignHeight())
            .setOnAdaptListener(object : onAdaptListener {
                // Refresh the screen size before each adaptation, e.g. after a rotation
                override fun onAdaptBefore(target: Any?, activity: Activity?) {
                    AutoSizeConfig.getInstance()
                        .setScreenWidth(onScreenWidth())
                        .setScreenHeight(onScreenHeight())
                }

                override fun onAdaptAfter(target: Any?, activity: Activity?) {
                }
            })
            .getUnitsManager()
            .setSupportDP(true)
            .setSupportSP(true)
        // After screen setup, the database is initialised, then gameApi, adjustEvents and
        // historyCrash run in that order.
        LitePal.initialize()
        Utils.getApp()
        gameApi(mContext)
        adjustEvents()
        historyCrash()
        // The token refresh is skipped when the AuthProxy instance reports a logout.
        if (!userEvent().isLogOut()) onRefreshToken()
    }

    @JvmStatic
    fun addProductConfig(vararg productIds: String) {
    }

    @JvmStatic
    val configurator: ConfigHolder get() = ConfigHolder.getInstance()

    @JvmStatic
    val context: Application get() = AppGlobals.getApplication()

    @JvmStatic
    fun userEvent() = AuthProxy.instance

    @JvmStatic
    fun updateEvent() = VerReqProxy.getInstance()

    @JvmStatic
    fun onPaying() = PaymentProxy.getInstance()

    @JvmStatic
    fun onGameRole() = GamePartDelegate.getInstance()

    /**
     * Returns a new en-US Locale on each call, independent of the device language.
     */
    fun local() = Locale("en", "US")

    fun floatClick(mActivity: Activity, arg: String) {
        KXF.getInstance().floatClick(mActivity, arg)
    }

    /**
     * Example: resource integers 1280 and 720 give a design height of 720, and onDesignWidth gives
     * 1280, whichever resource holds which value.
     */
    fun onDesignHeight() : Int{
        val height = context.resources.getInteger(R.integer.loong_screen_height)
        val width = context.resources.getInteger(R.integer.loong_screen_width)
        return min(height, width)
    }


    fun onDesignWidth() = max(context.resources.getInteger(R.integer.loong_screen_height), context.resources.getInteger(R.integer.loong_screen_width))


    /**
     * Example: a portrait 1080x2400 screen gives height 1080 and width 2400, the same as in
     * landscape. This way the refresh in the AutoSize listener after a rotation keeps a landscape
     * base.
     */
    fun onScreenHeight() = min(ScreenUtils.getScreenHeight(), ScreenUtils.getScreenWidth())

    fun onScreenWidth() = max(ScreenUtils.getScreenHeight(), ScreenUtils.getScreenWidth())
}
