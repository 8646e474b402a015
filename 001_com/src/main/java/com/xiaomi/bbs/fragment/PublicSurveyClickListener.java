package com.xiaomi.bbs.fragment;

import android.view.View;

final class PublicSurveyClickListener implements View.OnClickListener{


    private final PublicSurveyFragment fragment_;


    private  PublicSurveyClickListener(final PublicSurveyFragment fragment){
        fragment_ = fragment;
    }

    @Override
    public void onClick(View param1View){
        fragment_.onClick(param1View);

    }

    public static View.OnClickListener create(PublicSurveyFragment fragment){
        return new PublicSurveyClickListener(fragment);
    }
}
