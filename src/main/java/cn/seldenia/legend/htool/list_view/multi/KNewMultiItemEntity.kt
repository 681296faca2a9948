/*
 * Row model contract for KBaseMultiAdapter, whose getItemType returns this value.
 */
package cn.seldenia.legend.htool.list_view.multi

/**
 * A row of a multi-type list; itemType picks the provider whose itemViewType matches.
 */
interface KNewMultiItemEntity {
    val itemType: Int
}
