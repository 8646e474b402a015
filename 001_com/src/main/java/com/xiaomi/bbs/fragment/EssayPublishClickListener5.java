package com.xiaomi.bbs.fragment;

import android.view.View;

final class EssayPublishClickListener5 implements View.OnClickListener{


    private final EssayPublishFragment fragment_;


    private  EssayPublishClickListener5(final EssayPublishFragment fragment){
        fragment_ = fragment;
    }

    @Override
    public void onClick(View param1View){
        fragment_.onMoveUpClick(param1View);

    }

    public static View.OnClickListener create(EssayPublishFragment fragment){
        return new EssayPublishClickListener5(fragment);
    }
}
