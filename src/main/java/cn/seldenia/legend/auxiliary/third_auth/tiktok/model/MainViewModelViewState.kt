package cn.seldenia.legend.auxiliary.third_auth.tiktok.model

/** The TikTok login state: a loading flag and the state of each scope. */
data class MainViewModelViewState(
    val isLoading: Boolean,
    val scopeStates: Map<ScopeType, ScopeModel>
)
