/*
 * Applies one chat-list poll response to the repository: it reports read states, waits the
 * server's interval in seconds except on the first load, merges new messages, and then stores the
 * info before signalling success.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.msg_list.util

import cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.on_line.bean.ChatListBeanLs

import kotlinx.coroutines.delay

suspend fun handleChatLsResponse(
    repository: DataRepository,
    mapList: Map<String, String>,
    response: ChatListBeanLs
) {
    repository.mRepositoryCallback?.refreshReadList(mapList)

    // Only the first load is delivered without waiting for the server's interval
    if (!repository.isFirstReadStatusLoader) {
        delay(response.dataTime * 1000L)
    }
    // The flag is cleared after the check, so every later call waits.
    repository.isFirstReadStatusLoader = false

    if (!response.list.isNullOrEmpty()) {
        repository.mRepositoryCallback?.chatListLooper(repository.addChatLs(response.list))
    }

    repository.info = response.info
    repository.mServiceWorkOrderChatInfo?.onSuccess()
}
