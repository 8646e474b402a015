package com.velberia.email.widget.text.notifier;

import com.velberia.email.widget.text.MailEditor;

/**
 * Abstract class extend from which to registry to listen the event object
 * notify state by a intervals. for example, when mail editor updates the style of 
 * character or paragraph, it need to notify the bold, italic, underline buttons
 * highlight,gray out etc
 */
public abstract class Notifier {

	private INotifierRegistry registry;

	public void setNotifierRegistry(INotifierRegistry registry) {
		this.registry = registry;
	}
	
	public INotifierRegistry getRegistry() {
		return registry;
	}
	
	public MailEditor getMailEditor() {
		// Returns null while detached from a registry, so subclasses must be registered before
		// notifyState is called.
		return registry != null ? registry.getMailEditor() : null;
	}
	
	public void registerListener(Object instance) {
		// Fails with a null pointer if the notifier has no registry yet.
		registry.getEventBus().register(instance);
	}
	
	public void unregisterListener(Object instance) {
		registry.getEventBus().unregister(instance);
	}
	
	public abstract void notifyState();
}
