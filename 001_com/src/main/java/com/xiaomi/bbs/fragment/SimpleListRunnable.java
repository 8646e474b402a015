package com.xiaomi.bbs.fragment;

final class SimpleListRunnable implements Runnable{


    private final SimpleListFragment fragment_;

    private final boolean sharedObject;


    private  SimpleListRunnable(final SimpleListFragment fragment,final boolean object){
        fragment_ = fragment;
        sharedObject = object;
    }

    @Override
    public void run(){
        fragment_.updateRetainInstance(sharedObject);

    }

    public static Runnable create(SimpleListFragment fragment,boolean object){
        return new SimpleListRunnable(fragment,object);
    }
}
