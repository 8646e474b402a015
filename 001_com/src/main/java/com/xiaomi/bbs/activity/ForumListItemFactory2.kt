/*
 * Each call returns a new, empty ForumListItemInfo, for use wherever a no-argument
 * ForumListItemInfo supplier is expected.
 */
package com.xiaomi.bbs.activity

import com.xiaomi.bbs.model.ForumListItemInfo

object ForumListItemFactory2 : () -> ForumListItemInfo {
    override operator fun invoke(): ForumListItemInfo {
        return ForumListItemInfo()
    }

}
