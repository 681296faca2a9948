/*
 * Drives one ticket's chat. After the setters supply the fragment, callback and work id, the cache
 * is read from a per-work-id file and the newest page is loaded. A main-thread Handler loop then
 * polls for messages after the last one shown. Each poll is followed by a read-status request, and
 * both answers go to handleChatLsResponse in a MainScope coroutine before the next poll. onDestroy
 * cancels the scope, drops the callback and writes the shown messages back to the cache.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.util

import android.os.Handler
import android.os.Looper

import androidx.fragment.app.Fragment

import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.bean.ChatAddBean
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.bean.ChatListBean
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.bean.ChatListBeanLs
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.bean.OnLineBean
import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean

import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import java.io.File

/**
 * The messages of one ticket's chat: the local cache, the history, polling for new messages and
 * their read state. Results go to the [DataRepositoryCallback]; everything runs on the main thread.
 */
class DataRepository {
    var mUnfilledHeight: UnfilledHeight? = null
    var mServiceWorkOrderChatInfo: ServiceWorkOrderChatInfo? = null
    var mRepositoryCallback: DataRepositoryCallback? = null
        private set

    /** True until the first poll answer is handled. */
    var isFirstReadStatusLoader = true

    /** The ticket header from the last poll. */
    var info: OnLineBean? = null

    private var mFragment: Fragment? = null
    private var workId = ""
    /**
     * Guards against a second loop. It is never reset, so polling starts at most once per
     * repository.
     */
    private var looping = false
    private val mHandler = Handler(Looper.getMainLooper())
    private val mScope = MainScope()
    /**
     * A single Runnable instance, so removeCallbacks in onDestroy can drop a pending poll.
     */
    private val mLooper = Runnable { chatLsNew() }

    fun withFragment(f: Fragment) {
        mFragment = f
    }

    fun setRepositoryCallback(cb: DataRepositoryCallback) {
        mRepositoryCallback = cb
    }

    fun setWorkId(id: String) {
        workId = id
    }

    /** The messages saved for this work id by [onDestroy]; empty when there are none. */
    fun getCacheFromLocal(cb: (List<OnLineMsgBean>) -> Unit) {
        val file = cacheFile()
        // No fragment, no context or no file yet all answer the callback with an empty list.
        if (file == null || !file.exists()) return cb(emptyList())
        val ls: List<ChatListBean> = Gson().fromJson(file.readText(), object : TypeToken<List<ChatListBean>>() {}.type)
        cb(addChatLs(ls))
    }

    /**
     * The newest page of messages, after which polling starts; with [refresh], the page before
     * the first message shown (pull to refresh).
     */
    fun getHistoryFromService(refresh: Boolean) {
        "/serviceWorkOrderChat".post()
            .addParam("work_id", workId)
            .addParam("chat_id", if (refresh) mRepositoryCallback?.getFirstChat()?.chatId else null)
            .asyncObj(null, ModulesClazz(ChatListBeanLs::class.java)) {
                var ls = emptyList<OnLineMsgBean>()
                success { ls = addChatLs(it.list.orEmpty()) }
                // A failed load shows what there is; polling then fetches the messages.
                if (refresh) {
                    mRepositoryCallback?.chatFormer(ls)
                } else {
                    mRepositoryCallback?.chatList(ls)
                    chatLsLooperFromService()
                }
            }
    }

    /** Starts polling for new messages (once); the first answer is delivered at once. */
    fun chatLsLooperFromService() {
        // A cancelled scope means onDestroy has run, so no loop starts afterwards.
        if (looping || !mScope.isActive) return
        looping = true
        mHandler.post(mLooper)
    }

    /**
     * Asks for messages newer than the last shown one. Success moves on to the read-status
     * request, and a failure or cancel retries after RETRY_SECONDS.
     */
    private fun chatLsNew() {
        "/serviceWorkOrderChatNew".post()
            .addParam("work_id", workId)
            .addParam("chat_id", mRepositoryCallback?.getLastChat()?.chatId)
            .asyncObj(null, ModulesClazz(ChatListBeanLs::class.java)) {
                success { if (mScope.isActive) readStatus(it) }
                failure { next(RETRY_SECONDS) }
                cancel { next(RETRY_SECONDS) }
            }
    }

    /** Asks which of the user's unread messages are read now, then hands both answers over. */
    private fun readStatus(response: ChatListBeanLs) {
        // Example: unread ids 11 and 12 become "11,12". A message without an id adds an empty
        // entry, and no unread messages send an empty string.
        val ids = mRepositoryCallback?.getChatListUnRead().orEmpty().joinToString(",") { it.chatId ?: "" }
        "/serviceWorkOrderChatRead".post()
            .addParam("work_id", workId)
            .addParam("chat_ids", ids)
            .asyncObj(null, ModulesClazz<Map<String, String>>(object : TypeToken<Map<String, String>>() {}.type)) {
                // A failed read request still hands the poll answer over, with an empty read map,
                // so polling goes on.
                var map = emptyMap<String, String>()
                success { map = it }
                // handleChatLsResponse waits the server's interval, so the next poll follows at once
                mScope.launch {
                    handleChatLsResponse(this@DataRepository, map, response)
                    next(0)
                }
            }
    }

    private fun next(seconds: Int) {
        // seconds 3 posts the poll after 3000 ms. Once the scope is cancelled, nothing more is
        // posted.
        if (mScope.isActive) mHandler.postDelayed(mLooper, seconds * 1000L)
    }

    /**
     * Turns sent messages into rows marked as the user's. Fields missing from the send answer keep
     * ChatListBean defaults, so read is "0" and the row counts as unread.
     */
    fun addChatLs(list: MutableList<ChatAddBean>): List<OnLineMsgBean> = list.map {
        OnLineMsgBean(ChatListBean(it.chatId, it.type, it.content, dateStr = it.dateStr, isOnUserId = true))
    }

    /**
     * The JvmName keeps the two overloads apart on the JVM, where both take a List after erasure.
     */
    @JvmName("addChatListLs")
    fun addChatLs(list: List<ChatListBean>): List<OnLineMsgBean> = list.map { OnLineMsgBean(it) }

    /** Loads the ticket header; [mServiceWorkOrderChatInfo] is told on success. */
    fun getServiceWorkOrderChatInfo() {
        "/serviceWorkOrderChatInfo".post()
            .addParam("work_id", workId)
            .asyncObj(null, ModulesClazz(OnLineBean::class.java)) {
                success {
                    info = it
                    mServiceWorkOrderChatInfo?.onSuccess()
                }
            }
    }

    /** Stops polling and saves [list] as this work id's cache. */
    fun onDestroy(list: MutableList<OnLineMsgBean>) {
        mScope.cancel()
        mHandler.removeCallbacks(mLooper)
        mRepositoryCallback = null
        // Saves only the chat models and drops rows without one. This runs before mFragment is
        // cleared, because cacheFile needs the fragment for the directory.
        cacheFile()?.writeText(Gson().toJson(list.mapNotNull { it.mChatModel }))
        mFragment = null
    }

    /**
     * One file per work id in the app's files directory, e.g. loong_chat_42.json for work id 42.
     * It is null when there is no fragment context.
     */
    private fun cacheFile(): File? = mFragment?.context?.filesDir?.let { File(it, "loong_chat_$workId.json") }

    companion object {
        /** Wait after a failed poll. */
        private const val RETRY_SECONDS = 3
    }
}
