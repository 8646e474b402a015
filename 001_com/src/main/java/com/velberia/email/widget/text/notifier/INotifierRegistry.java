package com.velberia.email.widget.text.notifier;

import com.google.common.eventbus.EventBus;
import com.velberia.email.widget.text.MailEditor;

/**
 * Holds the notifiers of one MailEditor, one per class, and the event bus they post their events on.
 */
public interface INotifierRegistry {
    MailEditor getMailEditor();

    /**
     * Looks a notifier up by its class; the registry holds one per class.
     */
    Notifier getNotifier(Class<?> notifierClass);

    EventBus getEventBus();

    void register(Notifier notifier);

    void unregister(Notifier notifier);

    void notifyState(Class<?> notifierClass);
}
