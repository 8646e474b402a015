/*
 * Shows a post with subject, optional summary, stats bar and a three-image mosaic of one large
 * square and two smaller squares. The sizes are computed once in onFinishInflate from the display
 * width, the normal padding and a 20 px spacing, then written to each image's layout params on
 * every bind. Posts with fewer than three images hide all three image views; otherwise a click on
 * the item opens the thread.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home.item;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeBean;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeItemCommonBottomView;
import com.xiaomi.bbs.util.Device;

public class HomeImageFlowItemView extends BaseHomeItem {
    private TextView subject;
    private TextView summary;
    private SimpleDraweeView flowImage1;
    private SimpleDraweeView flowImage2;
    private SimpleDraweeView flowImage3;
    private HomeItemCommonBottomView bottomView;
    /**
     * Gap between the large image and the small column, in raw pixels, used in both size formulas.
     */
    private int spacing = 20;
    private int displayWidth = Device.DISPLAY_WIDTH;
    private int largeSize;
    private int smallSize;

    public HomeImageFlowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        subject = (TextView) findViewById(R.id.tvSubject);
        summary = (TextView) findViewById(R.id.tvSummary);
        flowImage1 = (SimpleDraweeView) findViewById(R.id.ivFlow1);
        flowImage2 = (SimpleDraweeView) findViewById(R.id.ivFlow2);
        flowImage3 = (SimpleDraweeView) findViewById(R.id.ivFlow3);
        bottomView = (HomeItemCommonBottomView) findViewById(R.id.rlCommonBottom);
        int padding = getResources().getDimensionPixelOffset(R.dimen.padding_normal);
        // The large side is two thirds of the width left after padding on both sides and half the
        // spacing. With width 1080 and padding 40: (1080 - 80 - 10) * 2 / 3 = 660; small = 660 / 2
        // - 10 = 320, so two small squares plus a 20 px gap add up to 660, the large square's
        // height.
        largeSize = (displayWidth - 2 * padding - spacing / 2) * 2 / 3;
        smallSize = largeSize / 2 - spacing / 2;
        smallSize = largeSize / 2 - spacing / 2;
        super.onFinishInflate();
    }

    @Override
    public void bind(final HomeBean.DataBodyItemBean info) {
        initSubject(subject, info);
        bottomView.updateDate(info.author, info.views, info.likes, info.replies, 2);
        if (TextUtils.isEmpty(info.summary)) {
            summary.setVisibility(GONE);
        } else {
            summary.setVisibility(VISIBLE);
            summary.setText(info.summary);
        }
        // Only the first three URLs are used; any entries after index 2 are ignored.
        if (info.images != null && info.images.size() >= 3) {
            flowImage1.setVisibility(VISIBLE);
            flowImage2.setVisibility(VISIBLE);
            flowImage3.setVisibility(VISIBLE);
            RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) flowImage1.getLayoutParams();
            imgParams.height = largeSize;
            imgParams.width = largeSize;
            flowImage1.setLayoutParams(imgParams);
            flowImage1.setImageURI(info.images.get(0));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setTransitionName exists only from API 21, hence the version check. Clearing the
                // name keeps these views out of shared-element transitions.
                flowImage1.setTransitionName(null);
            }

            RelativeLayout.LayoutParams img2Params = (RelativeLayout.LayoutParams) flowImage2.getLayoutParams();
            img2Params.height = smallSize;
            img2Params.width = smallSize;
            flowImage2.setLayoutParams(img2Params);
            flowImage2.setImageURI(info.images.get(1));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                flowImage2.setTransitionName(null);
            }

            RelativeLayout.LayoutParams img3Params = (RelativeLayout.LayoutParams) flowImage3.getLayoutParams();
            img3Params.height = smallSize;
            img3Params.width = smallSize;
            flowImage3.setLayoutParams(img3Params);
            flowImage3.setImageURI(info.images.get(2));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                flowImage3.setTransitionName(null);
            }

            // The whole item opens the thread identified by info.tid. This listener is installed
            // only in the three-image branch.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.viewThread(getContext(), info.tid, "", info.authorid, 0);
                }
            });
        } else {
            flowImage1.setVisibility(GONE);
            flowImage2.setVisibility(GONE);
            flowImage3.setVisibility(GONE);
        }
    }
}
