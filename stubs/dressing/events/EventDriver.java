/*
 * Stand-in for the host application's event bus: one driver for the process, delivering each
 * event to the handlers of its topic on the calling thread.
 */
package dressing.events;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import melrorio.scenes.SceneEvent;

public class EventDriver {

	private static final EventDriver driver = new EventDriver();

	final Map<String, List<EventHandler>> handlers = new ConcurrentHashMap<>();

	public static EventDriver getDriver() {
		return driver;
	}

	public void deliverEvent(SceneEvent topic, Object data) {
		Event event = new Event(topic.name(), data);
		for (EventHandler handler : handlers.getOrDefault(topic.name(), List.of())) {
			handler.handle(event);
		}
	}
}
