/*
 * Lets the user pick one image from the device. lazyInit queries MediaStore on a background thread
 * and posts the grouped folders back to the main thread. There, onSelector(0) fills both the
 * folder list, a child AlbumFolderFragment that calls onSelector back on a tap, and a four-column
 * grid of that folder's images. Tapping an image sets the fragment result RESULT, with its path
 * under PATH, on the parent fragment manager and pops the page.
 */
package cn.seldenia.legend.album.ui

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.seldenia.legend.R
import cn.seldenia.legend.album.bean.AlbumFile
import cn.seldenia.legend.album.bean.AlbumFolder
import cn.seldenia.legend.album.utils.setImageLocalUrl
import cn.seldenia.legend.htool.list_view.ls.KBaseQuickAdapter
import cn.seldenia.legend.htool.list_view.ls.KBaseViewHolder
import cn.seldenia.legend.htool.ui_supers.fragment.KBaseFragment

/**
 * Picks one image: the folders of the device's images (AlbumFolderFragment) beside the images of
 * the chosen folder. The tapped image's path goes to the fragment result RESULT under PATH, and
 * the page closes.
 */
class AlbumFragment : KBaseFragment(), AlbumFolderFragment.AlbumFolderSelector {

    companion object {
        const val RESULT = "AlbumFragmentResult"
        const val PATH = "path"
    }

    private val mFolderFragment = AlbumFolderFragment.newInstance()
    /**
     * Stays empty until the background query posts its result.
     */
    private var mFolders: List<AlbumFolder> = emptyList()
    private val mFilesAdapter = object : KBaseQuickAdapter<AlbumFile>(R.layout.loong_album_file_item, ArrayList()) {
        override fun convert(helper: KBaseViewHolder, item: AlbumFile) {
            helper.setImageLocalUrl(R.id.albumFileImg, item.path)
        }
    }

    override fun getLayoutId() = R.layout.loong_album_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<View>(R.id.mAlbumBack).setOnClickListener { pop() }
        val files = view.findViewById<RecyclerView>(R.id.mAlbumFiles)
        files.layoutManager = GridLayoutManager(_mActivity, 4)
        files.adapter = mFilesAdapter
        mFilesAdapter.setOnItemClickListener { _, _, position ->
            parentFragmentManager.setFragmentResult(RESULT, bundleOf(PATH to mFilesAdapter.getItem(position).path))
            pop()
        }
        mFolderFragment.setAlbumFolderSelector(this)
        childFragmentManager.beginTransaction().replace(R.id.mAlbumFolders, mFolderFragment).commit()
    }

    override fun lazyInit() {
        super.lazyInit()
        // The query runs off the main thread; by the time it is back the folder list has started.
        val main = Handler(Looper.getMainLooper())
        // The application context is taken so the background query does not hold the activity.
        val context = _mActivity.applicationContext
        Thread {
            val folders = queryFolders(context)
            main.post {
                mFolders = folders
                onSelector(0)
            }
        }.start()
    }

    /** The images of MediaStore, newest first, grouped by folder. */
    private fun queryFolders(context: Context): List<AlbumFolder> {
        val projection = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
        // LinkedHashMap keeps folders in the order their first, newest image was seen: for rows A
        // in X, B in Y and C in X this gives X:[A, C], then Y:[B].
        val folders = LinkedHashMap<String, MutableList<AlbumFile>>()
        context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
            MediaStore.Images.Media.DATE_ADDED + " DESC")?.use { cursor ->
            while (cursor.moveToNext()) {
                // Column 1 is the bucket name and column 0 the file path, following the
                // projection. Rows without a bucket name share one unnamed folder.
                folders.getOrPut(cursor.getString(1) ?: "") { ArrayList() }.add(AlbumFile(cursor.getString(0)))
            }
        }
        return folders.map { AlbumFolder(it.key, it.value) }
    }

    /** Highlights the folder and shows its images. */
    override fun onSelector(position: Int) {
        // On the first load, position 0 selects the first folder, which holds the newest image.
        mFolderFragment.loadListData(mFolders, position)
        mFilesAdapter.setList(mFolders.getOrNull(position)?.albumFiles)
    }
}
