/*
 * Shows a two-option gender picker that highlights the gender passed in its arguments and sends a
 * chosen value to the server on a background task. A tap records the chosen value as an integer in
 * userSelectGender and sends the matching "1" or "2" string to ApiManager.modifyGender. When the
 * task succeeds, the cached user info and the highlight are updated from userSelectGender, a toast
 * is shown and the dialog closes. On a failure code, only a failure toast is shown before the
 * dialog closes.
 */
package com.xiaomi.bbs.plugin.mine.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.plugin.mine.R;
import com.xiaomi.bbs.plugin.mine.api.ApiManager;
import com.xiaomi.bbs.plugin.mine.api.ApiManager.ModifyGenderResult;
import com.xiaomi.bbs.plugin.mine.base.BaseFragment;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.ToastUtil;

public class GenderDialogFragment extends DialogFragment {

    /**
     * Argument key for the current gender; the caller must supply arguments, since onCreateView
     * reads them without a null check.
     */
    public static final String GENDER_TAG = "gender_tag";
    public static final String TAG = GenderDialogFragment.class.getSimpleName();
    /**
     * Each API string pairs with the integer set in the click handlers: "1" with 1 and "2" with 2.
     * Any change must keep both in step.
     */
    private static final String MALE = "1";
    private static final String FEMALE = "2";
    private View rootView;
    private TextView textViewMan, textViewWoman;
    private ImageView imageViewManIcon, imageViewWomanIcon;
    /**
     * userGender stays null until onCreateView reads the argument. userSelectGender starts at -1
     * and is overwritten by every tap.
     */
    private Integer userGender, userSelectGender = -1;
    private DialogInterface.OnDismissListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);
        rootView = inflater.inflate(R.layout.my_profile_gender_dialog, null);
        // Bundle.getInt returns 0 when the key is absent, which selectedGender treats like any
        // unknown value and highlights neither option.
        userGender = getArguments().getInt(GENDER_TAG);
        initView();
        return rootView;
    }

    private void initView() {
        textViewMan = (TextView) rootView.findViewById(R.id.textview_man);
        imageViewManIcon = (ImageView) rootView.findViewById(R.id.imageview_man_icon);
        textViewWoman = (TextView) rootView.findViewById(R.id.textview_woman);
        imageViewWomanIcon = (ImageView) rootView.findViewById(R.id.imageview_woman_icon);
        //重新进入页面更改gender文字
        selectedGender(userGender);

        rootView.findViewById(R.id.gender_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        rootView.findViewById(R.id.gender_man).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userSelectGender = 1;
                // Each tap starts its own task. Every task's onPostExecute reads userSelectGender
                // as it is then, so after quick taps the latest tap's value is the one stored.
                AsyncTaskUtils.exeNetWorkTask(new ModifyGenderTask(), MALE);
            }
        });

        rootView.findViewById(R.id.gender_woman).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userSelectGender = 2;
                AsyncTaskUtils.exeNetWorkTask(new ModifyGenderTask(), FEMALE);
            }
        });
    }

    /**
     * Gives 1 the confirm colour and check icon on the man row, and 2 the same on the woman row.
     * Any other value, such as 0 or -1, greys both rows and clears both icons.
     */
    private void selectedGender(Integer gender) {
        switch (gender) {
            case 1:
                textViewMan.setTextColor(getResources().getColorStateList(R.color.nickname_dialog_button_confirm));
                imageViewManIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_checked));
                textViewWoman.setTextColor(getResources().getColorStateList(R.color.black_50_transparent));
                imageViewWomanIcon.setImageDrawable(null);
                break;
            case 2:
                textViewMan.setTextColor(getResources().getColorStateList(R.color.black_50_transparent));
                imageViewManIcon.setImageDrawable(null);
                textViewWoman.setTextColor(getResources().getColorStateList(R.color.nickname_dialog_button_confirm));
                imageViewWomanIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_checked));
                break;
            default:
                textViewMan.setTextColor(getResources().getColorStateList(R.color.black_50_transparent));
                imageViewManIcon.setImageDrawable(null);
                textViewWoman.setTextColor(getResources().getColorStateList(R.color.black_50_transparent));
                imageViewWomanIcon.setImageDrawable(null);
                break;
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDismiss(dialog);
        }
    }

    private class ModifyGenderTask extends AsyncTask<String, Void, ModifyGenderResult> {
        @Override
        protected ModifyGenderResult doInBackground(String... params) {
            // params[0] is the "1" or "2" string passed to exeNetWorkTask.
            return ApiManager.modifyGender(params[0]);
        }

        @Override
        protected void onPostExecute(ModifyGenderResult result) {
            super.onPostExecute(result);
            // Skips all UI and cache work when the fragment's activity is gone or closing, since
            // the resource and user-info calls below need it.
            if (GenderDialogFragment.this.getActivity() == null || GenderDialogFragment.this.getActivity().isFinishing()) {
                return;
            }

            // A null result does nothing at all, so the dialog stays open with no message.
            if (result != null) {
                if (result.code == ApiManager.CODE_SUCCESS) {
                    BbsUserInfoDetail userInfo = BaseFragment.getUserInfo(GenderDialogFragment.this.getActivity());
                    // The cached profile gets the integer form of the choice, not the string that
                    // was sent.
                    userInfo.gender = userSelectGender;
                    BaseFragment.updateBbsUserInfoDetail(GenderDialogFragment.this.getActivity(), userInfo);

                    selectedGender(userSelectGender);
                    ToastUtil.show("修改成功");
                    dismiss();
                } else {
                    ToastUtil.show("修改失败");
                    dismiss();
                }
            }
        }
    }
}
