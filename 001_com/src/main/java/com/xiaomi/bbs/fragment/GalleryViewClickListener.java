package com.xiaomi.bbs.fragment;

import android.view.View;

final class GalleryViewClickListener implements View.OnClickListener{


    private final GalleryFragment fragment_;


    private  GalleryViewClickListener(final GalleryFragment fragment){
        fragment_ = fragment;
    }

    @Override
    public void onClick(View param1View){
        fragment_.onClick(param1View);

    }

    public static View.OnClickListener create(GalleryFragment fragment){
        return new GalleryViewClickListener(fragment);
    }
}
