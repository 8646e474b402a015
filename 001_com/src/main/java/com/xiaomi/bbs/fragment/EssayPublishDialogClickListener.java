package com.xiaomi.bbs.fragment;

import android.content.DialogInterface;

final class EssayPublishDialogClickListener implements DialogInterface.OnClickListener{


    private final EssayPublishFragment fragment_;


    private  EssayPublishDialogClickListener(final EssayPublishFragment fragment){
        fragment_ = fragment;
    }

    @Override
    public void onClick(DialogInterface param1DialogInterface,int param1Int){
        fragment_.onDialogClick(param1DialogInterface,param1Int);

    }

    public static DialogInterface.OnClickListener create(EssayPublishFragment fragment){
        return new EssayPublishDialogClickListener(fragment);
    }
}
