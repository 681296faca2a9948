package cn.seldenia.legend.ritual_pack.sub_page.service

import com.lxj.xpopup.interfaces.SimpleCallback

/** After the copy dialog of row "5" (e.g. the service email): the text is copied, nothing more to do. */
class CopiedTextCallback(pop: ServiceCopyPop, item: GiftFloatServiceItemList?) : SimpleCallback()
