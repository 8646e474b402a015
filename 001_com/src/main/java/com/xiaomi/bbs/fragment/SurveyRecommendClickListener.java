package com.xiaomi.bbs.fragment;

import android.view.View;

import com.xiaomi.bbs.model.SurverRecommendInfo;

final class SurveyRecommendClickListener implements View.OnClickListener{


    private final PublicSurveyFragment.RecommendAdapter fragment_;

    private final SurverRecommendInfo.RecommendInfo sharedObject;


    private  SurveyRecommendClickListener(final PublicSurveyFragment.RecommendAdapter fragment,final SurverRecommendInfo.RecommendInfo object){
        fragment_ = fragment;
        sharedObject = object;
    }

    @Override
    public void onClick(View param1View){
        fragment_.onRecommendClick(sharedObject,param1View);

    }

    public static View.OnClickListener create(PublicSurveyFragment.RecommendAdapter fragment,SurverRecommendInfo.RecommendInfo object){
        return new SurveyRecommendClickListener(fragment,object);
    }
}
