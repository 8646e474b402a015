package com.xiaomi.bbs.fragment;

import android.view.View;

final class PublicSurveyClickListener2 implements View.OnClickListener{


    private final PublicSurveyFragment fragment_;


    private  PublicSurveyClickListener2(final PublicSurveyFragment fragment){
        fragment_ = fragment;
    }

    @Override
    public void onClick(View param1View){
        fragment_.onRefreshClick(param1View);

    }

    public static View.OnClickListener create(PublicSurveyFragment fragment){
        return new PublicSurveyClickListener2(fragment);
    }
}
