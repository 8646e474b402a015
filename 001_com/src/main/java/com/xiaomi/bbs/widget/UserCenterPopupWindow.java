/*
 * Shows a wrap-content drop-down menu under an anchor view with two entries, one for editing the
 * profile and one for a QR code. The constructor inflates the layout, sets up focus and closing on
 * outside touch, and then wires the click handlers. showPopupWindow toggles the window, so calling
 * it while the window is open closes it. The edit entry forwards to the owning fragment only when
 * that fragment is one of two known types, and both entries close the window after a click.
 */
package com.xiaomi.bbs.widget;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.user.UserFragment;
import com.xiaomi.bbs.activity.usercenter.NewUserCenterFragment;

public class UserCenterPopupWindow extends PopupWindow {

    private View contentView;

    private TextView tvEditProfile;

    private TextView tvQRCode;

    private Fragment mFragment;

    public UserCenterPopupWindow(Fragment fragment) {
        this.mFragment = fragment;
        // The fragment must already be attached to an activity, because the activity supplies the
        // inflater service.
        LayoutInflater layoutInflater = (LayoutInflater) fragment.getActivity().getSystemService(
                fragment.getActivity().LAYOUT_INFLATER_SERVICE);

        contentView = layoutInflater.inflate(R.layout.user_edit_profile_layout, null);
        tvEditProfile = (TextView) contentView.findViewById(R.id.tvEditProfile);
        tvQRCode = (TextView) contentView.findViewById(R.id.tvQRCode);

        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setFocusable(true);
        // Focusable plus outside-touchable lets a tap outside the window, or the back key, close
        // it without any extra handling here.
        setOutsideTouchable(true);
        update();

        setAnimationStyle(R.style.PopupWindowAnimation);
        initListener();
    }

    private void initListener() {
        tvEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other fragment type gets no callback, but the window still closes below.
                if(mFragment instanceof UserFragment){
                    ((UserFragment) mFragment).onEditProfileClick();
                }else if(mFragment instanceof NewUserCenterFragment){
                    ((NewUserCenterFragment) mFragment).onEditProfileClick();
                }
                UserCenterPopupWindow.this.dismiss();
            }
        });

        tvQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCenterPopupWindow.this.dismiss();
            }
        });
    }

    public void showPopupWindow(View view) {
        // Shifting left by half the anchor width starts the popup at the anchor's horizontal
        // middle; for an 80 px anchor the x offset is -40. getMeasuredWidth is 0 until the anchor
        // has been measured, and then there is no shift.
        int offsetX = view.getMeasuredWidth() / 2;

        if (!isShowing()) {
            showAsDropDown(view, -offsetX, 0);
        } else {
            dismiss();
        }
    }
}
