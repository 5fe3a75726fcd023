/*
 * Data holders: a pin with its file, and a board with an optional cover.
 */
package com.huaban.android.muse.models.api

data class Creation(val pinId: Long = 0, val file: Media = Media(), val rawText: String? = null)

data class Board(val boardId: Long = 0, val title: String = "", val cover: Media? = null)
