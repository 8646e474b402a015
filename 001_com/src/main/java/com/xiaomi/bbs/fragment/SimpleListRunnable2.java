package com.xiaomi.bbs.fragment;

final class SimpleListRunnable2 implements Runnable{


    private final SimpleListFragment2 fragment_;

    private final boolean sharedObject;


    private  SimpleListRunnable2(final SimpleListFragment2 fragment,final boolean object){
        fragment_ = fragment;
        sharedObject = object;
    }

    @Override
    public void run(){
        fragment_.updateRetainInstance(sharedObject);

    }

    public static Runnable create(SimpleListFragment2 fragment,boolean object){
        return new SimpleListRunnable2(fragment,object);
    }
}
