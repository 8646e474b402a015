/*
 * Binds a post to a layout with a cover image, subject, optional summary and the shared bottom
 * stats bar. Views are looked up once in onFinishInflate, so bind must come after inflation.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home.item;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeBean;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeItemCommonBottomView;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.StringUtils;

public class HomeImageCoverItemView extends BaseHomeItem {
    private SimpleDraweeView cover;
    private TextView subject;
    private TextView summary;
    private HomeItemCommonBottomView bottomView;
    /**
     * Display width minus 13.33dp in pixels, fixed when the view is constructed.
     */
    private int coverWidth = Device.DISPLAY_WIDTH - Coder.dip2px(13.33f);

    public HomeImageCoverItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        cover = (SimpleDraweeView) findViewById(R.id.ivCover);
        subject = (TextView) findViewById(R.id.tvSubject);
        summary = (TextView) findViewById(R.id.tvSummary);
        bottomView = (HomeItemCommonBottomView) findViewById(R.id.rlCommonBottom);
    }

    @Override
    public void bind(HomeBean.DataBodyItemBean info) {
        initSubject(subject, info);
        String summaryTxt = info.summary;
        // An empty or null summary is set to GONE rather than INVISIBLE, so it takes no space in
        // the layout.
        if (TextUtils.isEmpty(summaryTxt)) {
            summary.setVisibility(GONE);
        } else {
            summary.setVisibility(VISIBLE);
            summary.setText(summaryTxt);
        }
        bottomView.updateDate(info.author, info.views, info.likes, info.replies, 2);
        // The height is 56.2% of the screen width; a 1080 px display gives (int)(562.0 * 1080 /
        // 1000.0) = 606 px.
        cover.getLayoutParams().height = (int) (562.0 * Device.DISPLAY_WIDTH / 1000.0);
        // cover_path takes priority, and the first entry of images is the fallback. When neither
        // yields a URL, setImageURI is not called and the cover keeps whatever an earlier bind
        // set.
        if (StringUtils.notEmpty(info.cover_path)) {
            cover.setImageURI(Uri.parse(info.cover_path));
        } else if (info.images != null && info.images.isEmpty() == false) {
            String imgUrl = info.images.get(0);
            if (!TextUtils.isEmpty(imgUrl)) {
                cover.setImageURI(Uri.parse(imgUrl));
            }
        }
    }
}
