/*
 * Shows the outcome of a lottery draw in a borderless dialog that does not close on an outside
 * touch. The caller passes the draw result under "result" and the activity description under
 * "data" as arguments. onCreateView reads both and picks one of two layouts by the activity's
 * is_special flag. initView then fills the views through either the special or the normal path.
 * The single button closes the dialog and, for special activities with details, opens their URL in
 * BbsWebActivity, while dismissal and cancellation both go to one listener set by the caller.
 */
package com.xiaomi.bbs.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BbsWebActivity;
import com.xiaomi.bbs.model.ActivityInfo;
import com.xiaomi.bbs.model.ActivityLottery;

public class LotteryResultDialog extends DialogFragment implements View.OnClickListener{
    public static String TAG = LotteryResultDialog.class.getSimpleName();
    private ImageView rabbitImage;
    private TextView title;
    private TextView subTitle;
    private View contentContainer;
    private TextView giftDetail;
    /**
     * Kept from onAttach so onClick can build the Intent for BbsWebActivity.
     */
    private Activity mActivity;
    private ActivityLottery result;
    /**
     * True only when the result code is exactly 10000; every other code is shown as not won.
     */
    private boolean luck;
    private View rootView;
    private ActivityInfo activityInfo;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private Button button;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both arguments are cast and dereferenced with no null check, so a missing "result" or
        // "data" fails here.
        Bundle arguments = getArguments();
        result = (ActivityLottery)arguments.getSerializable("result");
        luck = result.getCode()==10000;
        activityInfo = (ActivityInfo)arguments.getSerializable("data");
        // Requested here because a window feature has to be set before the dialog gets its content
        // view, which happens after onCreateView returns.
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        // A transparent window background lets the layout's own shapes show without the default
        // dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
        if (activityInfo.is_special==1) {
            rootView = inflater.inflate(R.layout.special_shake_result_layout , container , false);
        } else {
            rootView = inflater.inflate(R.layout.shake_result_layout , container , false);
        }
        initView();
        return rootView;
    }

    private void initView() {
        button = (Button)rootView.findViewById(R.id.button);
        button.setOnClickListener(this);
        rabbitImage = (ImageView)rootView.findViewById(R.id.rabbit_image);
        giftDetail = (TextView)rootView.findViewById(R.id.gift_detail);
        subTitle = (TextView) rootView.findViewById(R.id.sub_title);
        title = (TextView)rootView.findViewById(R.id.title);
        contentContainer = rootView.findViewById(R.id.content_container);
        // Layout and content are chosen by different tests, so an activity with is_special 1 but
        // no special block gets the special layout filled by the normal path.
        if (activityInfo.is_special==1 && activityInfo.special!=null) {
            specialLottery();
        } else {
            normalLottery(result, luck);
        }
    }

    private void specialLottery() {
        // the special activity's own words: its text for the won prize, or for none, and its won picture
        ActivityInfo.Special special = activityInfo.special;
        title.setText(luck ? R.string.lottery_won : R.string.lottery_lost);
        subTitle.setText(luck ? special.mitv_text : special.unwin_text);
        giftDetail.setText(result.getName());
        // INVISIBLE rather than GONE keeps the gift line's space, so a lost result keeps the same
        // layout height.
        giftDetail.setVisibility(luck ? View.VISIBLE : View.INVISIBLE);
        if (luck) {
            ImageLoader.getInstance().displayImage(special.image, rabbitImage);
        }
    }

    private void normalLottery(ActivityLottery lottery, boolean luck) {
        // won: the prize's name; not won: the server's word for it
        title.setText(luck ? R.string.lottery_won : R.string.lottery_lost);
        subTitle.setText(luck ? lottery.getName() : lottery.getMsg());
        subTitle.setTextColor(Color.WHITE);
        // The normal path never shows the gift line, since the prize name already went into the
        // subtitle.
        giftDetail.setVisibility(View.INVISIBLE);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener l) {
        mOnDismissListener = l;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener!=null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel is reported through the same onDismiss callback as a dismissal, so the caller
        // handles both alike.
        super.onCancel(dialog);
        if (mOnDismissListener!=null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                // The dialog closes first; the web page opens only for a special activity that has
                // its special block, with that block's url passed as the extra.
                dismiss();
                if (activityInfo.is_special==1 && activityInfo.special!=null) {
                    Intent intent = new Intent(mActivity,BbsWebActivity.class);
                    intent.putExtra("com.xiaomi.bbs.extra_bbs_url", activityInfo.special.url);
                    startActivity(intent);
                }
                break;
        }
    }
}
