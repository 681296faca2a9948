/*
 * Response beans for the question list and question search. Each list wrapper holds a nullable
 * list, so callers must handle a missing list as well as an empty one.
 */
package cn.seldenia.legend.ritual_pack.sub_page.service.sub_page.issue.bean

/** One question of the /serviceQuestionList page. */
data class IssueBean(
    val question_id: String? = null,
    val title: String? = null,
    val description: String? = null
)

/** One page of /serviceQuestionList. */
data class IssueBeanList(val list: List<IssueBean>? = null)

/** One /serviceQuestionSearch match; the search list shows toString(). */
data class IssueSearchBean(
    val question_id: String = "",
    val title: String? = null
) {
    /**
     * A null title renders as an empty row or tag, never as the text null.
     */
    override fun toString(): String = title ?: ""
}

/** The /serviceQuestionSearch matches. */
data class IssueSearchListBean(val list: List<IssueSearchBean>? = null)
