package com.xiaomi.bbs.fragment;

final class EssayPublishRunnable implements Runnable{


    private final EssayPublishFragment fragment_;


    private  EssayPublishRunnable(final EssayPublishFragment fragment){
        fragment_ = fragment;
    }

    @Override
    public void run(){
        fragment_.runAutoLoadImage();

    }

    public static Runnable create(EssayPublishFragment fragment){
        return new EssayPublishRunnable(fragment);
    }
}
