/*
 * Manages the payment screenshots of the charge page. setAttachFragment must run before a tap on
 * add: it stores the page and listens on its parent fragment manager for AlbumFragment's result.
 * Each returned path becomes a thumbnail row with a delete button, and mImgs changes together with
 * the rows. mCallback runs after each add, delete or clear so the page can recount with
 * getImgSize. uploadImg sends a snapshot of the paths one by one on a background thread and hands
 * the URLs back on the main thread.
 */
package cn.seldenia.legend.auxiliary.view_poss

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import cn.seldenia.legend.R
import cn.seldenia.legend.album.ui.AlbumFragment
import cn.seldenia.legend.album.utils.localUrl
import cn.seldenia.legend.htool.htool_holder.ConfigHolder
import cn.seldenia.legend.htool.ui_supers.fragment.KBaseFragment
import cn.seldenia.legend.htool.views.abs_view_panel.AbsViewPanel
import cn.seldenia.legend.htool.views.abs_view_panel.ViewPanelRootView
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/**
 * Payment screenshots of the charge page: picked through the album, shown as thumbnails that can
 * be deleted, and uploaded on submit.
 */
class ChargeFragmentFooterViewPanel(context: Context, parent: ViewPanelRootView) : AbsViewPanel(context, parent) {
    /** Runs when an image is added or removed. */
    var mCallback: (() -> Unit)? = null

    /**
     * Null until setAttachFragment is called; onAddImg does nothing while it is null.
     */
    private var mFragment: KBaseFragment? = null
    /**
     * Paths in the order they were added; the same path may appear twice.
     */
    private val mImgs = ArrayList<String>()
    private var mImgList: LinearLayout? = null

    override fun getLayoutId() = R.layout.loong_charge_footer_panel

    override fun initView() {
        mImgList = mContentView.findViewById(R.id.mChargeImgs)
        mContentView.findViewById<View>(R.id.mChargeAddImg).setOnClickListener { onAddImg() }
    }

    /** The page that opens the album; the album's result comes back through its fragment manager. */
    fun setAttachFragment(fragment: KBaseFragment) {
        mFragment = fragment
        // Registered with the fragment as lifecycle owner, so results arrive only while that
        // fragment is started.
        fragment.parentFragmentManager.setFragmentResultListener(AlbumFragment.RESULT, fragment) { _, result ->
            result.getString(AlbumFragment.PATH)?.let { addImg(it) }
        }
    }

    fun getImgSize() = mImgs.size

    private fun onAddImg() {
        val fragment = mFragment ?: return
        // Android 13 (API 33) and later read images with READ_MEDIA_IMAGES; older versions need
        // READ_EXTERNAL_STORAGE.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }
        // Without the permission it is asked for; the next tap opens the album.
        if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(fragment.requireActivity(), arrayOf(permission), 0)
            return
        }
        fragment.start(AlbumFragment())
    }

    private fun addImg(path: String) {
        mImgs.add(path)
        val item = LayoutInflater.from(mContext).inflate(R.layout.loong_charge_footer_img_item, mImgList, false)
        item.findViewById<ImageView>(R.id.mChargeImg).localUrl(path)
        item.findViewById<View>(R.id.mChargeImgDelete).setOnClickListener {
            // remove drops the first equal path. If a path was added twice, deleting either row
            // leaves one entry, so the count still matches the rows.
            mImgs.remove(path)
            mImgList?.removeView(item)
            mCallback?.invoke()
        }
        mImgList?.addView(item)
        mCallback?.invoke()
    }

    fun clear() {
        mImgs.clear()
        mImgList?.removeAllViews()
        mCallback?.invoke()
    }

    /**
     * Uploads every image, one multipart request each, off the main thread. [onDone] gets the URLs
     * of the images that uploaded, on the main thread.
     */
    fun uploadImg(onDone: (List<String>) -> Unit) {
        // Works on a copy, so images added or deleted during the upload do not change what is
        // sent.
        val paths = ArrayList(mImgs)
        val config = ConfigHolder.getInstance()
        // The upload client gets every interceptor of the shared config.
        val client = OkHttpClient.Builder().apply { config.interceptors.forEach { addInterceptor(it) } }.build()
        val url = config.apiHost + "/upload"
        val main = Handler(Looper.getMainLooper())
        Thread {
            // Failed uploads are dropped and the order is kept: of three images where the second
            // fails, onDone gets two URLs.
            val urls = paths.mapNotNull { upload(client, url, File(it)) }
            main.post { onDone(urls) }
        }.start()
    }

    /** The server answers the stored image's URL in data.url; null when the upload fails. */
    private fun upload(client: OkHttpClient, url: String, file: File): String? = try {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, file.asRequestBody("image/*".toMediaTypeOrNull()))
            .build()
        client.newCall(Request.Builder().url(url).post(body).build()).execute().use {
            // Any failure lands in the catch and yields null: a network error, a missing body,
            // non-JSON text or no data.url.
            JsonParser.parseString(it.body!!.string()).asJsonObject["data"].asJsonObject["url"].asString
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
