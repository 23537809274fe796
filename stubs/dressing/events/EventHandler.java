/*
 * Stand-in for the host application's event bus: a receiver of events, registered by topic.
 */
package dressing.events;

public interface EventHandler {

	void handle(Event event);

	default void subscribe(String topic) {
		EventDriver.getDriver().handlers.computeIfAbsent(topic, t -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(this);
	}
}
