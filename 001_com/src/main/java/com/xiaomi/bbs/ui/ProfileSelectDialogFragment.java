package com.xiaomi.bbs.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.widget.crop.Crop;

/**
 * Dialog with two picture source items. Each item hands the BaseActivity from setActivity (or the
 * host BaseActivity when none was set) to Crop.pickImage and then closes.
 */
public class ProfileSelectDialogFragment extends DialogFragment {

	private BaseActivity mActivity;

	public static final class ProfileSelectDialogFragmentBuilder {
		private boolean mCreated;

		public ProfileSelectDialogFragment create() {
			// Each builder yields at most one fragment. A second create() throws
			// IllegalStateException.
			if (mCreated) {
				throw new IllegalStateException("dialog has been created");
			}
			mCreated = true;
			return new ProfileSelectDialogFragment();
		}
	}

	/**
	 * Sets mActivity. If it is not set, the host activity is used when it is a BaseActivity.
	 */
	public void setActivity(BaseActivity activity) {
		mActivity = activity;
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.profile_select_item1:
				Crop.pickImage(mActivity, 1);
				dismiss();
				break;
			case R.id.profile_select_item2:
				Crop.pickImage(mActivity, 2);
				dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		View view = inflater.inflate(R.layout.fragment_profile_select_dialog,
				container);

		if (mActivity == null && getActivity() instanceof BaseActivity) {
			mActivity = (BaseActivity) getActivity();
		}

		View item1 = view.findViewById(R.id.profile_select_item1);
		View item2 = view.findViewById(R.id.profile_select_item2);
		item1.setOnClickListener(mClickListener);
		item2.setOnClickListener(mClickListener);

		return view;
	}
}
