/*
 * entry() packs title, url and webUrl into the Intent. onCreate picks a panel based on which extra
 * is present and adds it into mWebRoot. The root's hierarchy listener ties the activity's life to
 * that panel: as soon as any child is removed from the root, the activity finishes.
 */
package cn.seldenia.legend.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import cn.seldenia.legend.R
import cn.seldenia.legend.htool.views.abs_view_panel.ViewPanelProxy
import cn.seldenia.legend.htool.ui_supers.activity.KBaseActivity
import cn.seldenia.legend.web.view_holder.KKV2WebViewViewPanel
import cn.seldenia.legend.web.view_holder.KKWebViewViewPanel

/**
 * Full-screen page with a title over a web page. A url opens in the V2 panel (progress bar);
 * with only a webUrl the plain panel is used. Closing the panel (its back button) closes the page.
 */
class WebViewActivity : KBaseActivity(), ViewPanelProxy {

    companion object {
        fun entry(context: Context, title: String?, url: String? = null, webUrl: String? = null) {
            val intent = Intent(context, WebViewActivity::class.java)
                .putExtra("title", title)
                .putExtra("url", url)
                .putExtra("webUrl", webUrl)
            // Starting an activity from a non-Activity context such as the Application needs
            // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.loong_web_view_activity)
        val root = findViewById<ViewGroup>(R.id.mWebRoot)
        // The listener is set before the panel is added. Adding the panel is ignored, and any
        // later removal finishes the page.
        root.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) {}
            override fun onChildViewRemoved(parent: View?, child: View?) = finish()
        })
        // A missing title shows as empty text.
        val title = intent.getStringExtra("title") ?: ""
        val url = intent.getStringExtra("url")
        // url wins when both extras are given. webUrl is only read in the else branch, and a
        // missing one becomes an empty url.
        if (url != null) {
            KKV2WebViewViewPanel(this, root).setWebUrl(url).setTitleTxt(title).addToParent(this)
        } else {
            KKWebViewViewPanel(this, root).apply {
                this.url = intent.getStringExtra("webUrl") ?: ""
                leftTitle = title
            }.addToParent(this)
        }
    }
}
