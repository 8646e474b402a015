package com.xiaomi.bbs.fragment;

import android.view.View;

final class SurveyInfoClickListener implements View.OnClickListener{


    private final SurveyInfoFragment fragment_;


    private  SurveyInfoClickListener(final SurveyInfoFragment fragment){
        fragment_ = fragment;
    }

    @Override
    public void onClick(View param1View){
        fragment_.onClick(param1View);

    }

    public static View.OnClickListener create(SurveyInfoFragment fragment){
        return new SurveyInfoClickListener(fragment);
    }
}
