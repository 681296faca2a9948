package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.my_issue_history.bean

/** One of the user's tickets in /serviceWorkOrderList. */
data class MyHistoryBean(
    val id: String? = null,
    val title: String? = null,
    val state: String? = null,
    val time: String? = null
)

/** One page of /serviceWorkOrderList. */
data class MyHistoryBeanList(val list: List<MyHistoryBean>? = null)
