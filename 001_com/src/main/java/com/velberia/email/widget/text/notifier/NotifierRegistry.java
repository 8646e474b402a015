/*
 * Keeps one notifier per concrete class and gives each one the same mail editor and a single Guava
 * EventBus. Callers register notifiers first. notifyState(Class) then runs the matching notifier,
 * which posts its event on the bus to any listeners registered through it.
 */
package com.velberia.email.widget.text.notifier;

import com.google.common.eventbus.EventBus;
import com.velberia.email.widget.text.MailEditor;

import java.util.HashMap;

public class NotifierRegistry implements INotifierRegistry {

	private HashMap<Class<?>, Notifier> notifiers = new HashMap<Class<?>, Notifier>();
	private EventBus eventBus = new EventBus(NotifierRegistry.class.getName());
	private MailEditor mailEditor;
	
	public NotifierRegistry(MailEditor mailEditor) {
		this.mailEditor = mailEditor;
	}
	
	@Override
	public MailEditor getMailEditor() {
		return mailEditor;
	}
	
	@Override
	public Notifier getNotifier(Class<?> notifierClass) {
		return notifiers.get(notifierClass);
	}

	@Override
	public EventBus getEventBus() {
		return eventBus;
	}
	
	@Override
	public void register(Notifier notifier) {
		notifier.setNotifierRegistry(this);
		// The map is keyed by runtime class, so registering a second notifier of the same class
		// replaces the first one in the map.
		notifiers.put(notifier.getClass(), notifier);
	}

	@Override
	public void unregister(Notifier notifier) {
		Notifier notifierTemp = notifiers.remove(notifier.getClass());
		if(notifierTemp != null) {
			notifierTemp.setNotifierRegistry(null);
		}
	}

	@Override
	public void notifyState(Class<?> notifierClass) {
		Notifier notifier = getNotifier(notifierClass);
		// A class that was never registered is ignored.
		if(notifier != null) {
			notifier.notifyState();
		}
	}

}
