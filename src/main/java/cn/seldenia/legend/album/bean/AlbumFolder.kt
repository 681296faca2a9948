package cn.seldenia.legend.album.bean

/**
 * A folder of images, by its display name.
 */
class AlbumFolder(val name: String?, val albumFiles: List<AlbumFile>?)
