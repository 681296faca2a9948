package cn.seldenia.legend.auxiliary.third_auth.tiktok.model

import androidx.annotation.StringRes

/** One scope: whether it is asked for (isOn) and whether the user may switch it. */
data class ScopeModel(
    val scope: ScopeType,
    @StringRes val description: Int,
    val isOn: Boolean,
    val isUserInput: Boolean
)
