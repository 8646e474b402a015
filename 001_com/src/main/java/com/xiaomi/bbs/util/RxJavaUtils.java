/*
 * Click-listener helpers for RxJava. The two debounce methods hand back the same listener they
 * receive. ClickSubscriber turns view clicks into values for an Observable.
 */
package com.xiaomi.bbs.util;

import android.view.View;
import android.widget.AdapterView;

import rx.Observable;
import rx.Subscriber;

public class RxJavaUtils {

    public static View.OnClickListener debounceOnClickListener(View.OnClickListener onClickListener) {
        return onClickListener;
    }

    public static AdapterView.OnItemClickListener debounceOnItemClickListener(
            AdapterView.OnItemClickListener onItemClickListener) {
        return onItemClickListener;
    }

    public interface UnSubscriber {
        void unSubscriber();
    }

    /**
     * Serves as its own OnSubscribe: call stores the subscriber, each click emits the clicked view
     * while the subscription is live, and unSubscriber ends it. call must run before onClick or
     * unSubscriber, because both use the stored subscriber.
     */
    static class ClickSubscriber implements View.OnClickListener, UnSubscriber, Observable.OnSubscribe<View> {
        private Subscriber subscriber;

        @Override
        public void call(Subscriber<? super View> subscriber) {
            this.subscriber = subscriber;
        }

        @Override
        public void onClick(View v) {
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(v);
            }
        }

        @Override
        public void unSubscriber() {
            subscriber.unsubscribe();
        }
    }
}
