/*
 * One instance is created when the companion loads, and getInstance() always returns that same
 * object.
 */
package cn.seldenia.legend.updata

/**
 * The update check, reached by the game through LoongBall.updateEvent(). Nothing is checked
 * through it yet.
 */
class VerReqProxy private constructor() {

    companion object {
        private val mInstance = VerReqProxy()

        @JvmStatic
        fun getInstance() = mInstance
    }
}
