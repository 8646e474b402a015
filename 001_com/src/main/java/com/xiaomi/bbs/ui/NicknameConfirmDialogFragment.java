/*
 * Confirms a nickname change and sends it to the server. Before showing the dialog, the caller
 * sets its message and pass flag with setDialogContent and its listener with
 * setNickNameModifySuccessListener, then calls show with the new nickname. When the pass flag is
 * false, the button row is hidden. Confirming runs ModifyNicknameTask; on success it updates the
 * cached username, gives the host activity a result, notifies the listener, opens
 * NickNameSuccessActivity and finishes the host. On failure the server's error text is shown in
 * the dialog and the button row is hidden.
 */
package com.xiaomi.bbs.ui;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.NickNameSuccessActivity;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.model.BbsApiManager.ModifyNickNameResult;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.xmsf.account.LoginManager;

public class NicknameConfirmDialogFragment extends DialogFragment {

	public TextView mContent;
	/**
	 * This text is displayed when setDialogContent was not called before the view was created.
	 */
	public String sContent = "initialize";
	public boolean isPass;

	private View rootView;
	private String nickname;
	private LinearLayout linearLayoutButton;
	private IModifyNickNameSuccessListener mListener;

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
		// Touching outside the dialog does not close it, so it closes only through its close,
		// cancel or confirm controls or the task's success path.
		getDialog().setCanceledOnTouchOutside(false);

		rootView = inflater.inflate(R.layout.my_profile_nickname_dialog, null);
		initView();

		return rootView;
	}

	private void initView() {
		// 关闭弹框
		rootView.findViewById(R.id.nickname_dialog_close).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		// 取消弹框
		rootView.findViewById(R.id.nickname_dialog_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		// 确定修改，发送修改请求，再关闭弹框
		rootView.findViewById(R.id.nickname_dialog_confirm).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						AsyncTaskUtils.exeNetWorkTask(new ModifyNicknameTask());
					}
				});

		mContent = (TextView) rootView.findViewById(R.id.dialog_content);
		// The content and pass flag are read only here, so setDialogContent has to be called
		// before the view is created to have any effect.
		mContent.setText(sContent);
		// 未通过时隐藏按钮
		if (!isPass) {
			linearLayoutButton = (LinearLayout) rootView.findViewById(R.id.dialog_buttons);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayoutButton.getLayoutParams();
		    // The button row is hidden with INVISIBLE, so it still takes up its space; its margins
		    // are reset to 1 pixel at the top.
		    params.setMargins(0, 1, 0, 0);
		    linearLayoutButton.setLayoutParams(params);
		    linearLayoutButton.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setDialogContent(String content, boolean pass) {
		sContent = content;
		isPass = pass;
	}

	public void show(FragmentManager fragmentManager, String tag,
			String userNickname) {
		// The nickname is stored before showing because ModifyNicknameTask later reads this field.
		nickname = userNickname;
		show(fragmentManager, tag);
	}

	private class ModifyNicknameTask extends
			AsyncTask<Object, Void, BbsApiManager.ModifyNickNameResult> {

		@Override
		protected ModifyNickNameResult doInBackground(Object... params) {
			// The task's parameters are ignored, and the request sends the nickname field.
			return BbsApiManager.modifyUserName(nickname);
		}

		@Override
		protected void onPostExecute(ModifyNickNameResult result) {
			super.onPostExecute(result);

			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}

			// A null result leaves the dialog unchanged, so the user can confirm again.
			if (result != null) {
				if (result.code == BbsApiManager.CODE_SUCCESS) {
					// 更新成功
					dismiss();

					LoginManager.getInstance().mBbsUserInfoDetail.username = nickname;

					// 返回新昵称并通知刷新
					Intent intent = new Intent();
					intent.putExtra("newNickname", nickname);
					// The host activity gets result code 1 with the new nickname under
					// "newNickname".
					getActivity().setResult(1, intent);
					// This needs a listener set through setNickNameModifySuccessListener, because
					// it is called without a null check.
					mListener.onModifySuccess();

					// 跳转到昵称修改成功页面
					Intent intentSuccess = new Intent();
					intentSuccess.putExtra("nickname", nickname);
					intentSuccess.setClass(BbsApp.getContext(),
							NickNameSuccessActivity.class);
					startActivity(intentSuccess);

					// 结束修改昵称页面
					getActivity().finish();
				} else {
					// 失败
					mContent.setText(String.format("修改失败, %s", result.errorDescription));
					linearLayoutButton = (LinearLayout) rootView.findViewById(R.id.dialog_buttons);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayoutButton.getLayoutParams();
				    params.setMargins(0, 1, 0, 0);
				    linearLayoutButton.setLayoutParams(params);
				    linearLayoutButton.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	public void setNickNameModifySuccessListener(
			IModifyNickNameSuccessListener listener) {
		mListener = listener;
	}

	public interface IModifyNickNameSuccessListener {
		void onModifySuccess();
	}
}
