/*
 * Centered dialog that shows the outcome of a sign-in. setData splits the award logs into
 * experience, gold and one other reward, then fills the inflated layout. With another reward, it
 * shows a reward icon whose tap reveals the reward text and an action button. Without one, it
 * draws a row of sign-in day cells from the NewSignData. A background image is fetched with Fresco
 * and applied on the view's thread only while the dialog is showing.
 */
package com.xiaomi.bbs.activity.sign.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BbsFragmentActivity;
import com.xiaomi.bbs.activity.member.MemberWelfareCenter;
import com.xiaomi.bbs.activity.sign.DeliveryAddressFragment;
import com.xiaomi.bbs.activity.sign.model.NewSignData;
import com.xiaomi.bbs.model.AwLog;
import com.xiaomi.bbs.model.NewSignResult;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.widget.dialog.SimpleDialog;
import com.xiaomi.bbs.widget.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class NewSignDialog extends SimpleDialog {

    /**
     * Kept beside getContext() to load resources and start activities.
     */
    private Context context;
    private View contentView;

    public NewSignDialog(@NonNull Context context) {
        super(context, Gravity.CENTER);
        this.context = context;
        contentView = View.inflate(getContext(), R.layout.new_sign_dialog, null);
        setContentView(contentView);
    }


    public void setData(NewSignData data, NewSignResult result) {
        // exp and gold stay null unless a log of that type arrives, and a null value hides the
        // matching view at the end.
        String exp = null;
        String gold = null;
        List<NewSignData.SignStatus> days = data.getDays();
        AwLog rewardLog = null;
        List<AwLog> awLog = result.getAwLogList();
        if (awLog != null) {
            for (AwLog log : awLog) {
                // Type 1 is experience and type 4 is gold. Any other type becomes the reward, and
                // when there are several, the last one wins.
                switch (log.getAwardType()) {
                    case 1:
                        exp = "+" + log.getSpec() + "经验";
                        break;
                    case 4:
                        gold = "+" + log.getSpec() + "金币";
                        break;
                    default:
                        rewardLog = log;
                }
            }
        }
        TextView expView = (TextView) contentView.findViewById(R.id.expView);
        TextView goldView = (TextView) contentView.findViewById(R.id.goldView);
        TextView rewardTextView = (TextView) contentView.findViewById(R.id.check);
        TextView rankView = (TextView) contentView.findViewById(R.id.rankView);
        View dialogView = contentView.findViewById(R.id.new_sign_dialog);
        View rewardBgView = contentView.findViewById(R.id.rewardBgView);
        FlowLayout signDays = (FlowLayout) contentView.findViewById(R.id.signDaysContainer);
        SimpleDraweeView rewardImg = (SimpleDraweeView) contentView.findViewById(R.id.rewardImg);
        View closeView = contentView.findViewById(R.id.close);
        // Both listeners are set on every call; the reward branch below may replace the button's
        // listener.
        closeView.setOnClickListener(NewSignDialogClickListener1.create(this));
        rewardTextView.setOnClickListener(NewSignDialogClickListener2.create(this));
        rankView.setText(result.getTips());
        String groundUrl = result.getGroundUrl();
        // Starts an asynchronous load whose result is applied only if the dialog is still showing.
        loadGroundImage(groundUrl, dialogView);
        if (rewardLog != null) {
            rewardImg.setImageResource(R.drawable.new_sign_has_reward_icon);
            rewardTextView.setVisibility(View.INVISIBLE);
            rewardBgView.setVisibility(View.VISIBLE);
            // Copied into a final local so the click handler can capture it.
            final AwLog finalRewardLog = rewardLog;
            rewardImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arguments go in as rankView, rewardImg, rewardTextView, so the reward
                    // message replaces the rank tips in rankView and the hidden button is made
                    // visible.
                    bindRewardView(finalRewardLog, rankView, rewardImg, rewardTextView);
                }
            });
            String[] atxtRes = context.getResources().getStringArray(R.array.sign_btn_text);
            int awType = rewardLog.getAwardType();
            // Labels are indexed by award type minus one. With six labels, type 5 uses atxtRes[4]
            // and type 7 falls back to 知道了.
            rewardTextView.setText(awType > atxtRes.length ? "知道了" : atxtRes[awType - 1]);
            // Types 5, 2 and 6 replace the button listener; other types keep the one set above.
            if (awType == 5) { //coupon
                rewardTextView.setOnClickListener(NewSignDialogLogClickListener.create(this, rewardLog));
            } else if (awType == 2) {
                rewardTextView.setOnClickListener(NewSignDialogClickListener3.create(this));
            } else if (awType == 6) { // mem-center
                rewardTextView.setOnClickListener(NewSignDialogClickListener4.create(this));
            }
        } else if (days != null) {
            // 没有签到奖品 签到天数
            bindSignDays(days, signDays);
        }

        setOptionalText(gold, goldView);
        setOptionalText(exp, expView);
    }

    /**
     * Static entry points for the listener classes, which hold the dialog instance; closing and
     * checking both just dismiss.
     */
    static void onCloseClick(NewSignDialog dialog, View view) {
        dialog.dismiss();
    }

    static void onCheckClick(NewSignDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Copies the coupon from the log's extra data; nothing happens when extra or its coupon is
     * null.
     */
    static void onCouponClick(NewSignDialog dialog, AwLog log, View view) {
        dialog.copyCoupon(log.getExtra());
    }

    /**
     * The welfare tap and the member-center tap open the same screen.
     */
    static void onWelfareClick(NewSignDialog dialog, View view) {
        dialog.openMemberWelfare();
    }

    static void onMemberCenterClick(NewSignDialog dialog, View view) {
        dialog.openMemberWelfare();
    }

    private void bindRewardView(AwLog log, TextView rewardTextView, SimpleDraweeView rewardImg, TextView check) {
        // Type 5 adds the coupon code on a second line, which needs getExtra() to be non-null for
        // that type.
        String text = log.getAwardType() == 5
                ? String.format("恭喜你获得%s\n卡密:%s", log.getName(), log.getExtra().getCoupon())
                : String.format("恭喜你获得%s", log.getName());
        rewardTextView.setText(text);
        String url = log.getPic();
        // Only network URLs are loaded, through ImageUtil.xmTFSCompressWithQa with a 66dp size and
        // 75; any other URL leaves the reward icon set earlier.
        if (URLUtil.isNetworkUrl(url)) {
            rewardImg.setImageURI(ImageUtil.xmTFSCompressWithQa(url, DensityUtil.dip2px(66), 75));
        }
        check.setVisibility(View.VISIBLE);
    }

    private void bindSignDays(List<NewSignData.SignStatus> days, FlowLayout container) {
        // Shallow copy: the list is new but the SignStatus objects are the caller's, so the flip
        // below also changes data.
        List<NewSignData.SignStatus> dayList = new ArrayList<>(days);
        for (int i = 0; i < dayList.size(); i++) {
            NewSignData.SignStatus status = dayList.get(i);
            // The first unsigned day is marked signed before drawing, so the row shows one more
            // signed day than the data held. getHasSign is unboxed here and must not be null.
            if (!status.getHasSign()) {
                status.setHasSign(true);
                break;
            }
        }

        int width = context.getResources().getDimensionPixelOffset(R.dimen.new_sign_dialog_width);
        int padding = DensityUtil.dip2px(34);
        // Seven cells share each row. For example, a 660px width less 102px padding gives 558/7 =
        // 79px per cell after truncation.
        width = (width - padding) / 7; // 一行显示7个控件
        int dayWidth = DensityUtil.dip2px(30);

        // Cleared first so repeated setData calls do not stack cells.
        container.removeAllViews();
        for (int i = 0; i < dayList.size(); i++) {
            View view = View.inflate(getContext(), R.layout.new_sign_day_cell, null);
            NewSignData.SignStatus day = dayList.get(i);
            TextView dayView = (TextView) view.findViewById(R.id.dayView);
            dayView.setBackgroundResource(R.drawable.new_sign_day_dialog_bg);
            dayView.setTextColor(context.getResources().getColorStateList(R.color.new_sign_day_dialog_text_color));
            ViewGroup.LayoutParams params = dayView.getLayoutParams();
            params.width = dayWidth;
            params.height = dayWidth;
            dayView.setText(String.format("%d天", day.getId()));
            view.findViewById(R.id.expView).setVisibility(View.GONE);
            // Selection picks the signed look from the background and color state list set above.
            view.setSelected(day.getHasSign());
            view.setLayoutParams(new FlowLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            container.addView(view);
            // The seventh cell becomes a gift with no text; changing dayView after addView still
            // updates the shown cell.
            if (i == 6) {
                dayView.setBackgroundResource(R.drawable.new_sign_gift_dialog_bg);
                dayView.setText("");
            }
        }
    }

    private void copyCoupon(final AwLog.Extra extra) {
        if (extra != null) {
            String coupon = extra.getCoupon();
            if (coupon != null) {
                // The coupon serves as both the clip label and its text.
                ToastUtil.show("已复制到剪切板");
                ClipboardManager manager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                manager.setPrimaryClip(ClipData.newPlainText(coupon, coupon));
            }
        }
    }

    private void openDeliveryAddress(AwLog log) {
        Intent intent = new Intent(context, BbsFragmentActivity.class);
        intent.putExtra("fragment", DeliveryAddressFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putString(DeliveryAddressFragment.LOGID_KEY, log.getId() + "");
        bundle.putString(DeliveryAddressFragment.AWID_KEY, log.getAwardId() + "");
        intent.putExtra("extra", bundle);
        context.startActivity(intent);
        dismiss();
    }

    /**
     * Hosts MemberWelfareCenter in BbsFragmentActivity, naming it by class name with an empty
     * extra bundle, then closes the dialog.
     */
    final void openMemberWelfare() {
        Intent intent = new Intent(context, BbsFragmentActivity.class);
        intent.putExtra("fragment", MemberWelfareCenter.class.getName());
        intent.putExtra("extra", new Bundle());
        context.startActivity(intent);
        dismiss();
    }

    /**
     * A null text hides the view with GONE, so it takes no space in the layout.
     */
    private void setOptionalText(String text, TextView view) {
        if (text != null) {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void loadGroundImage(String url, final View view) {
        // Non-network URLs, null included, skip the load and leave the layout background as it is.
        if (URLUtil.isNetworkUrl(url)) {
            ImageRequest request = ImageRequest.fromUri(url);
            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, null);
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(final Bitmap bitmap) {
                    // Skipped when the dialog is no longer showing or the view is detached, since
                    // getHandler is then null.
                    if (view != null && isShowing()) {
                        Handler handler = view.getHandler();
                        if (handler != null) {
                            final Bitmap copy = bitmap != null ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.setBackground(new BitmapDrawable(copy));
                                }
                            });
                        }
                    }
                    // Closed on both success and failure so the pipeline can release the image.
                    dataSource.close();
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    dataSource.close();
                }
            }, BbsApp.getContext().getPipelineConfig().getExecutorSupplier().forBackgroundTasks());
        }
    }
}
