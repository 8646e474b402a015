/*
 * Shows a dialog for picking the user's gender and saves the pick to the server. The caller uses
 * show(fragmentManager, tag, gender, listener), which stores the current gender and the listener
 * before the dialog is shown, so that initView can highlight the current choice. Tapping "man" or
 * "woman" records the choice in userSelectGender and starts ModifyGenderTask with "1" or "2". On
 * success, the task writes the choice into LoginManager's cached user details, updates the
 * highlight, shows a toast, dismisses the dialog and reports the choice to the listener.
 */
package com.xiaomi.bbs.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.model.BbsApiManager.ModifyGenderResult;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

public class GenderDialogFragment extends DialogFragment {

	private View rootView;

	private ImageView imageViewManIcon;
	private ImageView imageViewWomanIcon;
	private TextView textViewMan;
	private TextView textViewWoman;
	private MyListener mMyListener;

	/**
	 * Current gender passed in through show; it may be null, and selectedGender then treats it as
	 * no selection.
	 */
	private Integer userGender;
	/**
	 * Holds the last tapped value (1 or 2) and stays -1 until a tap, so closing without a tap
	 * reports -1 to the listener.
	 */
	private Integer userSelectGender = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().setCanceledOnTouchOutside(true);

		// The layout is inflated with no parent view, so the layout's own root layout parameters
		// are not applied against a container.
		rootView = inflater.inflate(R.layout.my_profile_gender_dialog, null);
		initView();

		return rootView;
	}

	private void initView() {
		textViewMan = (TextView) rootView.findViewById(R.id.textview_man);
		imageViewManIcon = (ImageView) rootView
				.findViewById(R.id.imageview_man_icon);
		textViewWoman = (TextView) rootView.findViewById(R.id.textview_woman);
		imageViewWomanIcon = (ImageView) rootView
				.findViewById(R.id.imageview_woman_icon);

		// This must run after the four views above are found, because selectedGender writes to all
		// of them.
		selectedGender(userGender);

		// 关闭弹框
		rootView.findViewById(R.id.gender_dialog_close).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						// This relies on the listener passed through show(fragmentManager, tag,
						// gender, listener), since it is called without a null check.
						mMyListener.refreshActivity(userSelectGender);
					}
				});

		// 设置男
		rootView.findViewById(R.id.gender_man).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The choice is stored before the task starts because onPostExecute reads
						// this field rather than the request parameter.
						userSelectGender = 1;
						AsyncTaskUtils.exeNetWorkTask(new ModifyGenderTask(),
								"1");
					}
				});

		// 设置女
		rootView.findViewById(R.id.gender_woman).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						userSelectGender = 2;
						AsyncTaskUtils.exeNetWorkTask(new ModifyGenderTask(),
								"2");
					}
				});
	}

	private void selectedGender(Integer gender) {
		// A null gender becomes -1 and falls to default, which greys out both rows and removes
		// both check icons; 1 highlights the man row and 2 highlights the woman row.
		switch (gender == null ? -1 : gender) {
		case 1:
			textViewMan.setTextColor(getResources().getColorStateList(
					R.color.nickname_dialog_button_confirm));
			imageViewManIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_right));
			textViewWoman.setTextColor(getResources().getColorStateList(
					R.color.black_50_transparent));
			imageViewWomanIcon.setImageDrawable(null);
			break;
		case 2:
			textViewMan.setTextColor(getResources().getColorStateList(
					R.color.black_50_transparent));
			imageViewManIcon.setImageDrawable(null);
			textViewWoman.setTextColor(getResources().getColorStateList(
					R.color.nickname_dialog_button_confirm));
			imageViewWomanIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_right));
			break;
		default:
			textViewMan.setTextColor(getResources().getColorStateList(
					R.color.black_50_transparent));
			imageViewManIcon.setImageDrawable(null);
			textViewWoman.setTextColor(getResources().getColorStateList(
					R.color.black_50_transparent));
			imageViewWomanIcon.setImageDrawable(null);
			break;
		}
	}

	public void show(FragmentManager fragmentManager, String tag,
			Integer gender, MyListener myListener) {
		// Both fields are set before the base show so they are ready when onCreateView runs
		// initView.
		userGender = gender;
		mMyListener = myListener;
		show(fragmentManager, tag);
	}

	private class ModifyGenderTask extends
			AsyncTask<String, Void, BbsApiManager.ModifyGenderResult> {

		@Override
		protected ModifyGenderResult doInBackground(String... params) {
			return BbsApiManager.modifyGender(params[0]);
		}

		@Override
		protected void onPostExecute(ModifyGenderResult result) {
			super.onPostExecute(result);

			// The result can arrive after the host activity is gone, so the UI is left untouched
			// in that case.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}

			// A null result changes nothing and leaves the dialog open.
			if (result != null) {
				if (result.code == BbsApiManager.CODE_SUCCESS) {
					// 修改成功
					LoginManager.getInstance().mBbsUserInfoDetail.gender = userSelectGender;
					selectedGender(userSelectGender);
					ToastUtil.show("修改成功");
					dismiss();
					mMyListener.refreshActivity(userSelectGender);
				} else {
					// 修改失败
					ToastUtil.show("修改失败");
					// On failure the dialog closes without calling the listener, so the host is
					// not refreshed.
					dismiss();
				}
			}

		}

	}

	public interface MyListener {
		void refreshActivity(int gender);
	}

}
