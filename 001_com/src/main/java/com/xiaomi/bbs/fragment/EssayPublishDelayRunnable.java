package com.xiaomi.bbs.fragment;

final class EssayPublishDelayRunnable implements Runnable{


    private final EssayPublishFragment.PublishCallback fragment_;


    private  EssayPublishDelayRunnable(final EssayPublishFragment.PublishCallback fragment){
        fragment_ = fragment;
    }

    @Override
    public void run(){
        fragment_.doBusiness_Delayed();

    }

    public static Runnable create(EssayPublishFragment.PublishCallback fragment){
        return new EssayPublishDelayRunnable(fragment);
    }
}
