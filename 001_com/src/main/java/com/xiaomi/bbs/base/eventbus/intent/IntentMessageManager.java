/*
 * Routes keyed result messages to listeners. postMessage sends an IntentResultEvent over
 * BBSEventBus, and this singleton, which subscribed to that bus when it was created, receives the
 * event on the main thread. It then calls every stored listener whose key equals the event's key.
 * Listeners join and leave through registerEvent and the unregister methods, which share the list
 * under the instance lock.
 */
package com.xiaomi.bbs.base.eventbus.intent;

import com.xiaomi.bbs.base.eventbus.BBSEventBus;
import com.xiaomi.bbs.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IntentMessageManager {

    private volatile static IntentMessageManager instance = null;
    private ArrayList<IntentResultEventListener> listeners = new ArrayList<>();

    /**
     * Any failure here, such as the shared bus not yet being initialised, is printed and
     * swallowed, and the manager is then left unsubscribed.
     */
    private IntentMessageManager() {
        try {
            if (!BBSEventBus.getDefault().isRegistered(this)) {
                BBSEventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static IntentMessageManager getInstance() {
        if (instance == null) {
            synchronized (IntentMessageManager.class) {
                if (instance == null) {
                    instance = new IntentMessageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Duplicates by equals are ignored, and a listener is stored only when StringUtils.notEmpty
     * accepts its key, which is read once at this point.
     */
    public synchronized void registerEvent(IntentResultEventListener event) {
        if (!listeners.contains(event)) {
            if (StringUtils.notEmpty(event.getKeyIdentifier())) {
                listeners.add(event);
            }
        }
    }

    /**
     * Walks backwards so that removing an entry does not shift the entries still to be checked;
     * every copy equal to event is dropped.
     */
    public synchronized void unRegisterEvent(IntentResultEventListener event) {
        for (int i = listeners.size() - 1; i > -1; i--) {
            if (listeners.get(i).equals(event)) {
                listeners.remove(i);
            }
        }
    }

    public synchronized void unRegisterEventAll(List<IntentResultEventListener> events) {
        if (events != null && events.size() > 0) {
            for (IntentResultEventListener event : events) {
                unRegisterEvent(event);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IntentResultEvent messageEvent) {
        if (messageEvent != null) {
            // Backward order lets a handler remove itself during its own call without the next
            // listener being skipped.
            for (int i = listeners.size() - 1; i > -1; i--) {
                if (listeners.get(i).getKeyIdentifier().equals(messageEvent.mKeyIdentifier)) {
                    listeners.get(i).handleIntentResult(messageEvent.getParams());
                }
            }
        }
    }

    public void postMessage(final IntentResultEvent msgEvent) {
        try {
            if (BBSEventBus.getDefault().isRegistered(this) == true) {
                BBSEventBus.getDefault().post(msgEvent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送无参消息
     */
    public static void postMessageWithNoParam(String keyIdentifier) {
        // Posts an event with an empty parameter map; a key that StringUtils.isEmpty rejects sends
        // nothing.
        if (!StringUtils.isEmpty(keyIdentifier)) {
            final IntentResultEvent msgEvent = new IntentResultEvent(keyIdentifier);
            IntentMessageManager.getInstance().postMessage(msgEvent);
        }
    }
}
