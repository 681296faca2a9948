/*
 * The only content is a ViewPanelRootView that holds a PaymentViewPanel for the DealParam passed
 * by entry. The root's child removal is the activity's end signal, so the panel ends the screen by
 * removing itself.
 */
package cn.seldenia.legend.exchange

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import cn.seldenia.legend.exchange.view_panel.PaymentViewPanel
import cn.seldenia.legend.htool.htool_model.deal_param.DealParam
import cn.seldenia.legend.htool.views.abs_view_panel.ViewPanelProxy
import cn.seldenia.legend.htool.views.abs_view_panel.ViewPanelRootView

/**
 * Hosts the payment panel for one DealParam. Closes when the panel is removed; the panel closes
 * it itself when the result arrives.
 */
class PaymentActivity : AppCompatActivity(), ViewPanelProxy {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = ViewPanelRootView(this, null)
        setContentView(root)
        root.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) {}
            // Any child removal finishes, whichever panel it is.
            override fun onChildViewRemoved(parent: View?, child: View?) = finish()
        })
        // entry stores the param under PARAM; a launch without this extra makes the cast throw.
        val param = intent.getSerializableExtra(PARAM) as DealParam
        // The listener is set before the panel is added; adding triggers onChildViewAdded, which
        // does nothing.
        root.addViewHolder(this, PaymentViewPanel(this, root).apply { setParam(param) })
    }

    companion object {
        private const val PARAM = "param"

        /**
         * The DealParam travels in the Intent as a Serializable extra under PARAM.
         */
        fun entry(context: Context, param: DealParam) {
            context.startActivity(Intent(context, PaymentActivity::class.java).putExtra(PARAM, param))
        }
    }
}
