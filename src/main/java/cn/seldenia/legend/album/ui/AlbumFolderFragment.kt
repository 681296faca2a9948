/*
 * Lists album folders that are pushed in by the caller, since the network hook does nothing. Each
 * row shows the folder's first file as its thumbnail, the folder's name, and a selector view that
 * is marked when the row's position equals the stored selected index. The caller supplies the
 * folders and that index through loadListData. Taps on the selector view are passed, as a row
 * position, to whatever AlbumFolderSelector was registered with setAlbumFolderSelector.
 */
package cn.seldenia.legend.album.ui

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import cn.seldenia.legend.R
import cn.seldenia.legend.album.bean.AlbumFolder
import cn.seldenia.legend.album.utils.setImageLocalUrl
import cn.seldenia.legend.htool.list_view.ls.KBaseViewHolder
import cn.seldenia.legend.htool.ui_supers.fragment.SimpleListFragment

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener

class AlbumFolderFragment : SimpleListFragment<AlbumFolder>(), OnItemChildClickListener {
    /**
     * Compared with each row's layoutPosition during binding; it starts at 0, so the first row is
     * marked until loadListData gives another index.
     */
    private var selectedPos: Int = 0
    private var albumFolderSelector: AlbumFolderSelector? = null

    fun setAlbumFolderSelector(listener: AlbumFolderSelector?) {
        albumFolderSelector = listener
    }

    interface AlbumFolderSelector {
        fun onSelector(position: Int)
    }

    companion object {
        @JvmStatic
        fun newInstance(): AlbumFolderFragment {
            val args = Bundle()
            val fragment = AlbumFolderFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turns off the base list's refresh and load-more flags, because the whole folder list
        // arrives at once through loadListData.
        isAlwaysRefresh = false
        isEnableLoadMore = false
    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration =
            DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL).apply {
                setDrawable(ColorDrawable(ContextCompat.getColor(_mActivity, R.color.loong_black_06)))
            }

    override fun getItemLayout(): Int = R.layout.loong_album_folder_fragment_item_layout

    override fun onNetRequest() {
    }

    override fun convertItem(helper: KBaseViewHolder?, item: AlbumFolder) {
        val albumFiles = item.albumFiles
        // A folder whose file list is null or empty gets no thumbnail, name or selection state
        // bound.
        if (albumFiles != null && !albumFiles.isEmpty()) {
            val path = albumFiles[0].path
            // The first file's path serves as the folder cover; if helper is null, the whole chain
            // is skipped.
            helper?.setImageLocalUrl(R.id.albumFolderAvatar, path)
                    ?.setText(R.id.albumFolderName, item.name)
                    ?.setViewSelect(R.id.albumFolderSelector, helper.layoutPosition == selectedPos)
        }
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mAdapter?.setOnItemChildClickListener(this)
        // Only the selector view is registered, so taps elsewhere on a row never reach
        // onItemChildClick.
        mAdapter?.addChildClickViewIds(R.id.albumFolderSelector)
    }

    fun loadListData(data: Collection<AlbumFolder>, selectedPos: Int) {
        // Stored before the list is loaded so that convertItem sees the new index while binding;
        // for example, loadListData(folders, 2) marks the third row.
        this.selectedPos = selectedPos
        loadListDate(data)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // selectedPos is not changed here, so the mark only moves when the host calls loadListData
        // again.
        albumFolderSelector?.onSelector(position)
    }


}
