/*
 * Binds each banner's title into the item layout. The single click listener set in init hands the
 * tapped banner to whatever itemClick holds at tap time; when itemClick is null, a tap does
 * nothing.
 */
package cn.seldenia.legend.ritual_pack.sub_page.bag

import cn.seldenia.legend.R
import cn.seldenia.legend.ritual_pack.sub_page.bag.bean.PresentPackBannerBean

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The banners of the gift page's header; a tap goes to [itemClick]. */
internal class PresentPackHeaderAdapter :
    BaseQuickAdapter<PresentPackBannerBean, BaseViewHolder>(R.layout.loong_gift_bag_banner_item) {

    var itemClick: ItemClick? = null

    init {
        setOnItemClickListener { _, _, position -> itemClick?.onItemClick(getItem(position)) }
    }

    override fun convert(holder: BaseViewHolder, item: PresentPackBannerBean) {
        holder.setText(R.id.mBannerTitle, item.title)
    }

    interface ItemClick {
        fun onItemClick(data: PresentPackBannerBean?)
    }
}
