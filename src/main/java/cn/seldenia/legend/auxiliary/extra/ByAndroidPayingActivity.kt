/*
 * Answers any native payment request as unpaid. onCreate sets RESULT_OK with
 * PayWebViewResult=false and finishes at once, so the caller's result handler always sees an
 * unpaid order. createIntent ignores its JSON.
 */
package cn.seldenia.legend.auxiliary.extra

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Stand-in for the native pay apps (zfypay, alipay, mini program, heepay), which this build does
 * not include. Nothing can be paid here, so it finishes at once, unpaid (PayWebViewResult=false).
 */
class ByAndroidPayingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The result is set before finish so that it reaches the caller.
        setResult(RESULT_OK, Intent().putExtra("PayWebViewResult", false))
        finish()
    }

    companion object {
        /** [dataJson] is {"payType":…,"dataJson":<the order>}; the stand-in does not read it. */
        @JvmStatic
        fun createIntent(context: Context, dataJson: String): Intent =
            Intent(context, ByAndroidPayingActivity::class.java)
    }
}
