/*
 * Stand-in for the host application's event bus: a receiver of events, registered by topic.
 */
package dressing.events;

import java.util.concurrent.CopyOnWriteArrayList;

public interface EventHandler {

	void handle(Event event);

	default void subscribe(String topic) {
		EventDriver.getDriver().handlers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(this);
	}
}
