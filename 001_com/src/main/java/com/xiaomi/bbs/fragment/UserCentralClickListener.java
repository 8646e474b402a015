package com.xiaomi.bbs.fragment;

import android.view.View;

final class UserCentralClickListener implements View.OnClickListener{


    private final UserCentralFragment fragment_;


    private  UserCentralClickListener(final UserCentralFragment fragment){
        fragment_ = fragment;
    }

    @Override
    public void onClick(View param1View){
        fragment_.onClick(param1View);

    }

    public static View.OnClickListener create(UserCentralFragment fragment){
        return new UserCentralClickListener(fragment);
    }
}
