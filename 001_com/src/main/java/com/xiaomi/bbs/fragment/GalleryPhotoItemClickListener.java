package com.xiaomi.bbs.fragment;

import android.view.View;
import android.widget.AdapterView;

final class GalleryPhotoItemClickListener implements AdapterView.OnItemClickListener{


    private final GalleryPhotoFragment fragment_;


    private  GalleryPhotoItemClickListener(final GalleryPhotoFragment fragment){
        fragment_ = fragment;
    }

    @Override
    public void onItemClick(AdapterView param1AdapterView,View param1View,int param1Int,long param1Long){
        fragment_.onItemClick(param1AdapterView,param1View,param1Int,param1Long);

    }

    public static AdapterView.OnItemClickListener create(GalleryPhotoFragment fragment){
        return new GalleryPhotoItemClickListener(fragment);
    }
}
