package com.xiaomi.bbs.fragment;

import android.view.View;

final class EssayViewClickListener implements View.OnClickListener{


    private final EssayFragment fragment_;


    private  EssayViewClickListener(final EssayFragment fragment){
        fragment_ = fragment;
    }

    @Override
    public void onClick(View param1View){
        fragment_.onClick(param1View);

    }

    public static View.OnClickListener create(EssayFragment fragment){
        return new EssayViewClickListener(fragment);
    }
}
