package com.xiaomi.bbs.fragment;

import android.view.View;

final class EssayPublishClickListener4 implements View.OnClickListener{


    private final EssayPublishFragment fragment_;


    private  EssayPublishClickListener4(final EssayPublishFragment fragment){
        fragment_ = fragment;
    }

    @Override
    public void onClick(View param1View){
        fragment_.onInsertTextClick(param1View);

    }

    public static View.OnClickListener create(EssayPublishFragment fragment){
        return new EssayPublishClickListener4(fragment);
    }
}
