/*
 * Shows the gift bag pages inside a start drawer that opens on resume, and finishes the activity
 * once that drawer has closed. onCreate loads PresentPackFrameFragment at the page index from the
 * intent, locks the drawer closed, clears its shadows and scrim, wires the tap targets and
 * registers a local broadcast receiver. Two taps within a second on the main or empty layout
 * either hide the keyboard or close the drawer, while the close icon closes it at once. A
 * user_out_of_token broadcast whose GiftBagV2Result extra is true opens the auth screen and
 * finishes.
 */
package cn.seldenia.legend.ritual_pack

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View

import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.seldenia.legend.R
import cn.seldenia.legend.check_in.AuthActivity
import cn.seldenia.legend.htool.ui_supers.activity.KBaseActivity
import cn.seldenia.legend.loong_ball.LoongBall
import cn.seldenia.legend.ritual_pack.receiver.PresentPackListenerReceiver
import cn.seldenia.legend.ritual_pack.receiver.PresentPackReceiver
import cn.seldenia.legend.ritual_pack.sub_page.PresentPackFrameFragment

import com.blankj.utilcode.util.KeyboardUtils
import com.effective.android.panel.utils.hideSoftInput

import kotlin.jvm.JvmStatic
import kotlin.math.abs

/**
 * 描述: 礼包页面
 */
class PresentPackActivity : KBaseActivity(), DrawerLayout.DrawerListener, View.OnClickListener,
    PresentPackListenerReceiver {

    /**
     * Drawer root. Its start drawer holds the pages, and its closing ends the activity.
     */
    private var mRootContainer: DrawerLayout? = null

    private var mMenusFrame: View? = null

    /**
     * Time of the previous tap on the main or empty layout, used for the one-second double-tap
     * check.
     */
    private var lastClickTime: Long = 0

    /**
     * The receiver currently registered, or null when none is; register and unregister keep at
     * most one registered.
     */
    private var mPresentPackReceiver: PresentPackReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.loong_gift_bag_v2_activity)
        mRootContainer = findViewById(R.id.mRootContainer)
        mMenusFrame = findViewById<View>(R.id.mMenusFrame)
        // Defaults to 1 when no extra is given. entryService passes 2, entryUserCenter passes 4,
        // and entry and entryForResult leave the default.
        val mPageIndex = intent.getIntExtra("mPageIndex", 1)
        loadRootFragment(
            R.id.mRootGiftContainer,
            PresentPackFrameFragment.newInstance(
                mPageIndex
            )
        )
        // Locking stops the user from swiping the drawer, so it moves only through the openDrawer
        // and closeDrawer calls in this class.
        mRootContainer?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        mRootContainer?.setDrawerShadow(ColorDrawable(Color.TRANSPARENT), Gravity.START)
        mRootContainer?.setScrimColor(Color.TRANSPARENT)
        mRootContainer?.setDrawerShadow(ColorDrawable(Color.TRANSPARENT), Gravity.END)
        mRootContainer?.elevation = 0f
        mRootContainer?.addDrawerListener(this)
        val ids = intArrayOf(R.id.mCloseBackIcon, R.id.mainLayout, R.id.emptyLayout)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
        onRegisterBroadcast()
    }

    private fun onRegisterBroadcast() {
        // A receiver that is already registered is removed first, so a repeated call does not
        // leave two registered.
        if (mPresentPackReceiver != null) {
            onUnRegisterBroadcast()
        }
        mPresentPackReceiver = PresentPackReceiver()
        // The listener is attached before registering, so any broadcast delivered goes to
        // onListenerReceiver.
        mPresentPackReceiver?.listenerReceiver = this
        LocalBroadcastManager.getInstance(LoongBall.context).registerReceiver(
            mPresentPackReceiver!!, PresentPackReceiver.getIntentFilter()
        )
    }

    private fun onUnRegisterBroadcast() {
        if (mPresentPackReceiver == null) {
            return
        }
        // The receiver's link back to this activity is dropped before it is unregistered and
        // released.
        mPresentPackReceiver?.listenerReceiver = null
        LocalBroadcastManager.getInstance(LoongBall.context)
            .unregisterReceiver(mPresentPackReceiver!!)
        mPresentPackReceiver = null
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

    override fun onDrawerOpened(drawerView: View) {}

    override fun onDrawerClosed(drawerView: View) {
        // Only the closing of the menus frame finishes the activity. Both the close icon and a
        // double tap reach this point through closeDrawer.
        if (mMenusFrame?.id == drawerView.id) {
            finish()
        }
    }

    override fun onDrawerStateChanged(newState: Int) {}

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops token broadcasts from reaching a destroyed activity.
        onUnRegisterBroadcast()
        mRootContainer?.removeDrawerListener(this)
    }

    companion object {
        @JvmStatic
        fun entry(mContext: Context) {
            mContext.startActivity(Intent(mContext, PresentPackActivity::class.java))
        }

        @JvmStatic
        fun entryUserCenter(mContext: Context) {
            entryPage(mContext, 4)
        }

        @JvmStatic
        fun entryService(mContext: Context) {
            entryPage(mContext, 2)
        }

        private fun entryPage(mContext: Context, mPageIndex: Int) {
            val intent = Intent(mContext, PresentPackActivity::class.java)
            intent.putExtra("mPageIndex", mPageIndex)
            mContext.startActivity(intent)
        }

        @JvmStatic
        fun entryForResult(activity: Activity, requestCode: Int) {
            // No page index is passed, so the fragment gets the default page 1.
            activity.startActivityForResult(
                Intent(
                    activity,
                    PresentPackActivity::class.java
                ), requestCode
            )
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.emptyLayout, R.id.mainLayout -> {
                val currentTime = System.currentTimeMillis()
                // For example, taps at 5000 ms and 5600 ms differ by 600, which is below 1000, so
                // the second tap acts. A single tap only records its time. abs makes a clock that
                // moved backwards still count as a short gap.
                if (abs(currentTime - lastClickTime) < 1000) {
                    if (KeyboardUtils.isSoftInputVisible(this)) {
                        hideSoftInput(this)
                    } else {
                        mRootContainer?.closeDrawer(Gravity.START, true)
                    }
                }
                // The time is updated on every tap, so a third tap within a second of the second
                // tap also acts.
                lastClickTime = currentTime
            }
            R.id.mCloseBackIcon -> {
                mRootContainer?.closeDrawer(Gravity.START, true)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The drawer opens with animation whenever the activity resumes with it closed, which
        // slides the pages in on first display.
        if (mRootContainer?.isDrawerOpen(Gravity.START) == false) {
            mRootContainer?.openDrawer(Gravity.START, true)
        }
    }

    override fun onListenerReceiver(context: Context?, intent: Intent?) {
        when (intent?.action) {
            "user_out_of_token" -> {
                // Only a true extra leads to the auth screen. The sender in onRefreshToken sets it
                // true on a 400 failure.
                val outOfToken = intent?.getBooleanExtra("GiftBagV2Result", false) ?: false
                if (!outOfToken) {
                    return
                }
                // The auth screen is started before finishing, so the user lands on it instead of
                // returning to the game.
                AuthActivity.outTokenEntry(this)
                finish()
            }
        }
    }

}
