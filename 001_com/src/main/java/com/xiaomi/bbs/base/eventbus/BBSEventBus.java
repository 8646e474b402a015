/*
 * Wraps a single greenrobot EventBus in a process-wide singleton, so the app registers, posts and
 * removes sticky events through one entry point. The bus is stored statically and stays null until
 * initial runs, so initial must be called before any other method.
 */
package com.xiaomi.bbs.base.eventbus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

public class BBSEventBus {

    private static final BBSEventBus instance;
    private static EventBus bus;

    static {
        instance = new BBSEventBus();
    }

    public static BBSEventBus getDefault() {
        return instance;
    }

    protected BBSEventBus() {

    }

    /**
     * Only the first call builds the bus, and later calls are ignored. A null array uses the
     * library's default bus; otherwise each non-null index is added to a new builder.
     */
    public void initial(SubscriberInfoIndex[] subscriberInfoIndexes) {

        if (bus == null) {
            if (subscriberInfoIndexes == null) {
                bus = EventBus.getDefault();
            } else {
                EventBusBuilder builder = EventBus.builder();
                for (SubscriberInfoIndex subscriberInfoIndex : subscriberInfoIndexes) {
                    if (subscriberInfoIndex != null) {
                        builder.addIndex(subscriberInfoIndex);
                    }
                }
                bus = builder.build();
            }
        }

    }

    /**
     * Null and already-registered subscribers are skipped, so repeated calls do not throw;
     * unregister applies the same two guards.
     */
    public void register(Object subscriber) {

        if (subscriber != null && !bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        if (subscriber != null && bus.isRegistered(subscriber) == true) {
            bus.unregister(subscriber);
        }
    }

    public boolean isRegistered(Object subscriber) {
        return bus.isRegistered(subscriber);
    }


    public void post(Object event) {
        bus.post(event);
    }

    public void postSticky(Object event) {
        bus.postSticky(event);
    }

    public void removeSticky(Object event) {
        bus.removeStickyEvent(event);
    }
}
