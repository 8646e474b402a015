package com.xiaomi.bbs.imagecache;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 图片的filter接口
 *
 */
public interface BitmapFilter {

    /**
     * 对src进行过滤操作， 返回缓存dest图片
     *
     * @param srcBitmap 需要被过滤处理的bitmap
     * @param context   上下文
     * @return 立即返回的结果缓存bitmap
     */
    Bitmap filter(Bitmap srcBitmap, Context context);

    /**
     * 获取Filter 的样式ID， 例如加圆角 id（20）
     *
     * @return 返回id
     */
    String getId();
}
