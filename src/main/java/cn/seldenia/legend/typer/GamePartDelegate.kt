/*
 * One instance is created when the companion loads, and getInstance() always returns that same
 * object.
 */
package cn.seldenia.legend.typer

/**
 * Game-role reporting, reached by the game through LoongBall.onGameRole(). Nothing is reported
 * through it yet.
 */
class GamePartDelegate private constructor() {

    companion object {
        private val mInstance = GamePartDelegate()

        @JvmStatic
        fun getInstance() = mInstance
    }
}
