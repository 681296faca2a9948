package cn.seldenia.legend.htool.htool_model

/**
 * The user's "info" block from the server; nothing in it is read yet.
 */
class InfoConfig
