/*
 * Shows a confirmation screen after a profile change, filled from its arguments. NickNameFragment
 * builds it with TITLE, SUB_TITLE and SHOW_INFO and swaps it in. onCreateView hides the shared
 * title-bar send button, so the previous screen's click listener cannot be reached from here.
 */
package com.xiaomi.bbs.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.fragment.BaseFragment;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.xmsf.account.LoginManager;

public class SuccessFragment extends BaseFragment {

    private View rootView;
    private TextView titleText;
    private TextView subTitleText;
    private View tipsView;
    private View line;

    /**
     * Argument keys; callers must use these exact constants for initViews to find their values.
     */
    public static final String TITLE = "title";
    public static final String SUB_TITLE = "sub_title";
    public static final String SHOW_INFO = "show_info";

    private String title;
    private String subTitle;
    private boolean showInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.success_fragment, container, false);
        ((BaseActivity) getActivity()).getTitleBar().findViewWithTag("title_bar_menu_send").setVisibility(View.INVISIBLE);
        initViews();
        return rootView;
    }

    private void initViews() {
        tipsView = rootView.findViewById(R.id.tips);
        titleText = (TextView) rootView.findViewById(R.id.success_title);
        subTitleText = (TextView) rootView.findViewById(R.id.success_sub_title);
        line = rootView.findViewById(R.id.line);
        BbsUserInfoDetail userInfoDetail = LoginManager.getInstance().getBbsUserInfoDetail();
        if(userInfoDetail != null) {
            // Concatenating with an empty string turns the username into a String for setText.
            titleText.setText(userInfoDetail.username + "");
        }
        Bundle data = getArguments();
        // Without arguments the subtitle, the activity title and the tips stay as the layout or
        // the previous screen left them.
        if(data != null) {
            title = data.getString(TITLE);
            subTitle = data.getString(SUB_TITLE);
            // A missing SHOW_INFO key counts as true, so the tips and divider stay visible unless
            // a caller passes false.
            showInfo = data.getBoolean(SHOW_INFO, true);
            subTitleText.setText(subTitle);
            getActivity().setTitle(title + "");
            if(!showInfo) {
                tipsView.setVisibility(View.INVISIBLE);
                line.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Title and button state are set once in onCreateView, so nothing is redone on resume.
     */
    @Override
    public void onFragmentResume() {

    }
}
