/*
 * Shows a single not-logged-in cell whose login button and avatar both lead to requireLogin.
 * requireLogin asks the hosting AccountActivity to run its login check only when LoginManager
 * reports no login.
 */
package com.xiaomi.bbs.activity.usercenter.dAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.xmsf.account.LoginManager;

public class UserCenterLoginAdapter extends DelegateAdapter.Adapter<UserCenterViewHolder> {
    private Context context;

    public UserCenterLoginAdapter(Context context) {
        this.context = context;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @Override
    public UserCenterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.user_center_login_cell_layout, null);
        // Width and height are set explicitly because View.inflate with a null parent leaves the
        // view without layout params.
        view.setLayoutParams(new VirtualLayoutManager.LayoutParams(VirtualLayoutManager.LayoutParams.MATCH_PARENT, VirtualLayoutManager.LayoutParams.WRAP_CONTENT));
        return new UserCenterViewHolder(view);
    }

    /**
     * 未登录的视图中，登录按钮的点击事件
     */
    final void doLoginAction(View v) {
        requireLogin();
    }

    /**
     * 未登录的视图中，头像的点击事件
     */
    final void navTo(View v) {
        requireLogin();
    }

    @Override
    public void onBindViewHolder(UserCenterViewHolder holder, int position) {
        View loginButton = holder.itemView.findViewById(R.id.loginBtn);
        View avatarView = holder.itemView.findViewById(R.id.avatar);
        // If the inflated layout lacks either view, no listeners are attached.
        if (avatarView == null || loginButton == null) {
            return;
        }

        loginButton.setOnClickListener(LoginActionClickListener.create(this));
        avatarView.setOnClickListener(LoginInfoClickListener.create(this));
    }

    final void requireLogin() {
        // The context must be an AccountActivity or the cast throws; when already logged in, the
        // call does nothing.
        if (!LoginManager.getInstance().hasLogin()) {
            ((AccountActivity) context).checkLogin();
        }
    }

    /**
     * Constant type 1 for the single item.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
