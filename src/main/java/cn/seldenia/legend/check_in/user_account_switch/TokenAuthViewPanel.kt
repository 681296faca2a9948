/*
 * Lets a user sign in again with one of the accounts saved on the device, with a token instead of
 * a password. On setup it loads the stored accounts into mLs, sorts and reverses them, and selects
 * the first. The drop-down row opens a popup hosting HistoryAccountPanel, which reports picks and
 * deletions back through the onAction and onItemDeleteAction lambdas. Those lambdas and the login
 * button share mLs and selectedItemPosition. Login may first pass through a protocol dialog, then
 * posts the token; success broadcasts the result, saves the user and closes the activity.
 */
package cn.seldenia.legend.check_in.user_account_switch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.seldenia.legend.R
import cn.seldenia.legend.auxiliary.af_support.AnalyticsEventUtil
import cn.seldenia.legend.check_in.AuthAlertDialog
import cn.seldenia.legend.check_in.receiver.AuthFinishReceiver
import cn.seldenia.legend.check_in.view_panel.AuthViewPanel
import cn.seldenia.legend.htool.helpers.ToastView
import cn.seldenia.legend.htool.helpers.goneAlphaAnimation
import cn.seldenia.legend.htool.htool_holder.HiPath
import cn.seldenia.legend.htool.htool_model.AuthInfo
import cn.seldenia.legend.htool.htool_model.AuthUser
import cn.seldenia.legend.htool.views.abs_view_panel.AbsViewPanel
import cn.seldenia.legend.htool.views.abs_view_panel.ViewPanelRootView
import cn.seldenia.legend.htool.views.abs_view_panel.ViewPanelView
import cn.seldenia.legend.loong_ball.LoongBall
import cn.seldenia.legend.web.view_holder.UserDealPanel

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup

class TokenAuthViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView),View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.loong_july_token_view_holder
    }

    /**
     * The panel fills its parent and is centred within it.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.gravity = Gravity.CENTER
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        return params
    }

    override fun initView() {
        mDropIcon = mContentView?.findViewById<View?>(R.id.mDropIcon)
        username = mContentView?.findViewById(R.id.tv_username)
        mUserList = mContentView?.findViewById(R.id.mUserList)
        // tv_username is not in this list, so the onClick branch for it only fires if some other
        // code attaches this panel as its listener.
        intArrayOf(R.id.btn_login, R.id.rl_other_login, R.id.mUserList, R.id.btn_tip)
            .forEach { id ->
                mContentView?.findViewById<View?>(id)?.setOnClickListener(this)
            }
        // With no saved accounts, mLs stays empty and the name field keeps whatever the layout
        // gives it.
        mLs.addAll(onAccountList())
        if (mLs.isNotEmpty()){
            selectedItemPosition = 0
            username?.text = mLs[0].user
        }
    }

    private var mUserList : View?= null
    private var username : TextView ? = null
    private var mDropIcon:View? = null

    /**
     * selectedItemPosition indexes into mLs, so every removal from the list must adjust the
     * position as well.
     */
    internal val mLs = mutableListOf<AuthUser>()
    private var selectedItemPosition = 0
    private var mAdapter: ArrayAdapter<AuthUser>? = null

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_login->{
                showProtocol {
                    // The bounds check covers an empty list: after the protocol step the click
                    // then does nothing.
                    if (selectedItemPosition >= 0 && selectedItemPosition < mLs.size){
                        val user = mLs[selectedItemPosition]
                        val token = user.getToken()
                        val uid = user.userid ?: ""
                        // A null userid is compared as an empty string; if it matches the
                        // signed-in user, no request is sent and the activity simply closes.
                        if (AuthInfo.getUserid() != uid){
                            onLogIn(token,uid)
                        }else{
                            (mContext as Activity).finish()
                        }
                    }
                }
            }
            R.id.rl_other_login->{
                // DebouncingUtils.isValid rejects repeat clicks on the same view within its
                // debounce window, so only one login panel opens.
                if (DebouncingUtils.isValid(v))
                    intoLogin()
            }
            R.id.mUserList , R.id.tv_username -> {
                onShowPop()
            }
            R.id.btn_tip ->{
                if (DebouncingUtils.isValid(v))
                    onPolicy()
            }
        }
    }

    private fun onPolicy() {
        UserDealPanel(mContext,mParentView)
            .setWebUrl(HiPath.policyIdeal())
            .addToParent(mContentView)
    }

    /**
     * Builds the popup fresh on every open; the header mirrors the current name, and the list
     * panel is sized to the row it drops from.
     */
    private fun onShowPop(){
        mDropIcon?.isSelected = true
        val contentView = LayoutInflater.from(mContext)
            .inflate(R.layout.loong_july_history_account_view_pop,null)
        val mProxyView = contentView
                .findViewById<ViewPanelRootView>(R.id.mContentP)
        setHeader(contentView)
        val holder = HistoryAccountPanel(mProxyView,this@TokenAuthViewPanel,mContext)

        holder.mViewWidth = mUserList?.width ?: 0
        // The width follows the account row, while the height is fixed at 160dp, for example 480
        // px at a density of 3.
        holder.mViewHeight = SizeUtils.dp2px(160.0f)

        mProxyView.addViewHolder(this@TokenAuthViewPanel,holder)
        val popupWindow = PopupWindow(contentView,holder.mViewWidth,holder.mViewHeight)

        holder.onAction = {
            selectedItemPosition = it ?: selectedItemPosition
            username?.text = mLs[selectedItemPosition].user
            popupWindow.dismiss()
        }

        holder.onItemDeleteAction = {
            it?.let {
                // Removes by element rather than index, so with equal entries the first equal one
                // goes.
                mLs.remove(mLs[it])
                // Saved at once, so the deletion persists however the login is left, and a later
                // login (on the full login panel too) adds to what remains.
                AuthInfo.setAccounts(mLs)
                // Deleting the selected entry resets the selection to the first remaining entry;
                // deleting one above it keeps the same account selected.
                if (it == selectedItemPosition){
                    selectedItemPosition = 0
                    if (mLs.isNotEmpty()) username?.text = mLs[0].user
                } else if (it < selectedItemPosition) {
                    selectedItemPosition--
                }
                // Once the last account is gone, the popup closes and the full login panel opens.
                if (mLs.isEmpty()){
                    popupWindow.dismiss()
                    intoLogin()
                }
            }
        }
        // Clears the drop icon's selected state however the popup is dismissed.
        popupWindow.setOnDismissListener {
            mDropIcon?.isSelected = false
        }
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        // A background drawable is set so that touches outside can dismiss the window.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.animationStyle = android.R.style.Animation_Toast
        // The negative y offset of one row height lays the popup over the row instead of below it;
        // 48dp is used when mUserList is null.
        popupWindow.showAsDropDown(mUserList,0,-(mUserList?.height ?: SizeUtils.dp2px(48.0f)))
    }

    private fun setHeader(inflate: View?) {
        inflate?.findViewById<TextView?>(R.id.tv_username)?.text = username?.text
    }

    private fun showProtocol(mCallBack: (() -> Unit)?) {
        // The agreement dialog shows only when a protocol text is configured and this is the first
        // launch; ProtocolPopupCallback receives the callback, otherwise it runs at once.
        if (LoongBall.configurator.gameApiUrl?.protocol?.isNotEmpty() == true && LoongBall.configurator.isFirstLaunched) {
            val dialog = AuthAlertDialog(mContext)
            XPopup.Builder(mContext)
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .setPopupCallback(ProtocolPopupCallback(dialog, mCallBack))
                .shadowBgColor(Color.TRANSPARENT)
                .asCustom(dialog)
                .show()
        } else {
            mCallBack?.invoke()
        }
    }

    /**
     * Sends uid and token to "/token" and parses the reply into an AuthUser.
     */
    private fun onLogIn(token: String?,uid: String){
        "/token".post()
            .addParam("uid", uid)
            .addParam("token", token)
            .asyncObj(mContext,ModulesClazz<AuthUser>(AuthUser::class.java)){ resultCall ->
                resultCall.success {
                    onLogInUser(it)
                }
                resultCall.failure {
                    ToastView.toastInfo(LoongBall.context,it.msg)

                    // A 400 response falls back to the full login panel; any other failure only
                    // shows its message.
                    if (it.code == 400){
                        intoLogin()
                    }
                }
                // A cancelled request is reported as a network connection error.
                resultCall.cancel {
                    ToastView.toastInfo(LoongBall.context,LoongBall.context.getString(R.string.loong_str_network_connection_exception))
                }
            }
    }

    /**
     * Announces the finished login over a local broadcast, stores the user, passes its JSON to the
     * game's login callback and logs the sign-in event.
     */
    private fun onLogInUser(it: AuthUser) {
        val intent = Intent(LoongBall.context,AuthFinishReceiver::class.java)
        intent.action = "AuthFinishReceiver"
        intent.putExtra("LogInFinish",true)
        LocalBroadcastManager.getInstance(LoongBall.context).sendBroadcast(intent)
        AuthInfo.saveLogInUser(it)
        LoongBall.userEvent().onLogInCallBack(GsonUtils.toJson(it))
        AnalyticsEventUtil.getInstance().gameSigIn()
        // Stores the account list as it now stands, so deletions made in the popup are kept.
        AuthInfo.setAccounts(mLs)
        (mContext as Activity).finish()
    }

    private fun onAccountList(): List<AuthUser> {
        // The !! throws if AuthInfo returns null instead of a list.
        val accountList = AuthInfo.getAccountList()!!
        // sortWith sorts the fetched list in place, and reversed() returns a new list in the
        // opposite of the comparator's order.
        if (accountList.size > 1) {
            accountList.sortWith(AuthUserSortComparator())
        }
        return accountList.reversed()
    }

    private fun onDelete(position: Int) {
        mAdapter?.remove(mAdapter?.getItem(position))
        if (mLs.isEmpty()) {
            intoLogin()
        }
    }

    /**
     * Opens the full login panel on top of this one.
     */
    private fun intoLogin() {
        AuthViewPanel(mContext,mParentView).addToParent(mContentView)
    }

    /**
     * The previous panel fades out, while this one appears at once with no animation of its own.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibility = View.VISIBLE
    }
}
