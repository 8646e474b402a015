package com.xiaomi.bbs.util

import com.xiaomi.bbs.model.ForumListItemInfo

/**
 ** ForumList的返回数据的缓存
 *
 */
data class DataHolder(val forumId: String, val params: String, val data: ForumListItemInfo?)
