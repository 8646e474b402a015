/*
 * Fills one row of the user's thread list from a post. It sets the subject, the reply and view
 * counts and the posting time on view fields that the base class provides. It also sets a small
 * circle image drawn by ImageUtil. The time shows the year only when it differs from the current
 * year.
 */
package com.xiaomi.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.xiaomi.bbs.model.PostListInfo;
import com.xiaomi.bbs.util.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyThreadItem extends BaseUserCentralMessageItem<PostListInfo.PostInfo> {

    public MyThreadItem(Context context) {
        super(context);
    }

    public MyThreadItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyThreadItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(PostListInfo.PostInfo obj) {
        title.setText(obj.getSubject());
        commentCntTv.setText(obj.getReplies());
        readCntTv.setText(obj.getViews());
        // The dateline string is read as seconds since the epoch, which is why it is multiplied by
        // 1000 below. A value that is not a number makes parseLong throw NumberFormatException.
        long timeInMillis = Long.parseLong(obj.getDateline());
        Date time = new Date(timeInMillis * 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        SimpleDateFormat format;
        // A post from a past year gets the yyyy-MM-dd HH:mm form; one from this year drops the
        // year. Both use the device's default time zone.
        if (Calendar.getInstance().get(Calendar.YEAR) != calendar.get(Calendar.YEAR)) {
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        } else {
            format = new SimpleDateFormat("MM-dd HH:mm");
        }
        postDateTv.setText(format.format(time));
        color.setImageBitmap(ImageUtil.drawCirclePoint(null, colorImageRadius));
    }
}
