package cn.seldenia.legend.album.bean

/**
 * One image on the device, by its file path.
 */
class AlbumFile(val path: String?)
