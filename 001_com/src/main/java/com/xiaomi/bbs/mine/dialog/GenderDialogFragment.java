/*
 * A dialog for choosing male or female. It reads the current gender from the arguments under
 * GENDER_TAG and marks that row with a check icon and a highlight colour. A tap on a row sends the
 * choice to the server in a background task. On success the task writes the new gender into
 * LoginManager's cached user details, refreshes the marks, shows a toast and closes. On failure it
 * shows a toast and closes. A null result or a finishing activity makes the task stop without any
 * UI change.
 */
package com.xiaomi.bbs.mine.dialog;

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

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.mine.api.ApiManager;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

public class GenderDialogFragment extends DialogFragment {

    /**
     * Integer codes used in the arguments bundle and in the cached user details. GENDER_DEFAULT or
     * any other value leaves both rows unmarked.
     */
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;
    public static final int GENDER_DEFAULT = 3;

    public static final String GENDER_TAG = "gender_tag";
    public static final String TAG = GenderDialogFragment.class.getSimpleName();
    /**
     * String forms of the same codes, sent to the server.
     */
    private static final String GENDER_MALE_VALUE = "1";
    private static final String GENDER_FEMALE_VALUE = "2";

    private View rootView;
    private TextView manText;
    private TextView womanText;
    private ImageView manIcon;
    private ImageView womanIcon;
    private Integer gender;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * -1 until a row is tapped. handleResult reads it when the request returns, so a later tap
     * that changes it before then decides what is stored.
     */
    private Integer selectedGender = -1;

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

        // Inflated without a parent, so the root's XML layout params are not applied.
        rootView = inflater.inflate(R.layout.my_profile_gender_dialog, null);
        // Arguments must be set before the dialog is shown. A missing key gives 0, which shows no
        // selection.
        gender = getArguments().getInt(GENDER_TAG);
        initViews();

        return rootView;
    }

    private void initViews() {

        manText = (TextView) rootView.findViewById(R.id.textview_man);
        manIcon = (ImageView) rootView.findViewById(R.id.imageview_man_icon);
        womanText = (TextView) rootView.findViewById(R.id.textview_woman);
        womanIcon = (ImageView) rootView.findViewById(R.id.imageview_woman_icon);

        updateGenderView(gender);

        rootView.findViewById(R.id.gender_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        rootView.findViewById(R.id.gender_man).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedGender = GENDER_MALE;
                // Runs ModifyGenderTask with the string value as its single parameter.
                AsyncTaskUtils.exeNetWorkTask(new ModifyGenderTask(), GENDER_MALE_VALUE);
            }
        });

        rootView.findViewById(R.id.gender_woman).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedGender = GENDER_FEMALE;
                AsyncTaskUtils.exeNetWorkTask(new ModifyGenderTask(), GENDER_FEMALE_VALUE);
            }
        });
    }

    private void updateGenderView(Integer gender) {
        switch (gender) {
            case GENDER_MALE:
                manText.setTextColor(getResources().getColorStateList(R.color.nickname_dialog_button_confirm));
                manIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_checked));
                womanText.setTextColor(getResources().getColorStateList(R.color.black_50_transparent));
                womanIcon.setImageDrawable(null);
                break;

            case GENDER_FEMALE:
                manText.setTextColor(getResources().getColorStateList(R.color.black_50_transparent));
                manIcon.setImageDrawable(null);
                womanText.setTextColor(getResources().getColorStateList(R.color.nickname_dialog_button_confirm));
                womanIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_checked));
                break;

            case GENDER_DEFAULT:
            default:
                manText.setTextColor(getResources().getColorStateList(R.color.black_50_transparent));
                manIcon.setImageDrawable(null);
                womanText.setTextColor(getResources().getColorStateList(R.color.black_50_transparent));
                womanIcon.setImageDrawable(null);
                break;
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    private class ModifyGenderTask extends AsyncTask<String, Void, ApiManager.ModifyGenderResult> {

        @Override
        protected ApiManager.ModifyGenderResult doInBackground(String... params) {
            // Runs off the main thread.
            return sendGenderRequest(params);
        }

        @Override
        protected void onPostExecute(ApiManager.ModifyGenderResult result) {
            // Runs on the main thread, so handleResult may touch views.
            handleResult(result);
        }

        protected ApiManager.ModifyGenderResult sendGenderRequest(String... params) {
            return ApiManager.modifyGender(params[0]);
        }

        protected void handleResult(ApiManager.ModifyGenderResult result) {
            super.onPostExecute(result);
            // If the fragment has lost its activity or the activity is finishing, the result is
            // ignored and no view is touched.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (result == null) {
                return;
            }
            if (result.code == ApiManager.CODE_SUCCESS) {
                // The cached detail object is changed in place and then passed back to
                // LoginManager.
                BbsUserInfoDetail detail = LoginManager.getInstance().getBbsUserInfoDetail();
                detail.gender = selectedGender;
                LoginManager.getInstance().updateBbsUserInfoDetail(detail);

                // The marks are updated before the dialog closes.
                updateGenderView(selectedGender);
                ToastUtil.show("修改成功");
                dismiss();

            } else {
                ToastUtil.show("修改失败");
                dismiss();
            }
        }
    }
}
