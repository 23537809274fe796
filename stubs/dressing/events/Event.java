/*
 * Stand-in for the host application's event bus: one event, its topic and its data.
 */
package dressing.events;

public class Event {

	private final String topic;
	private final Object data;

	public Event(String topic, Object data) {
		this.topic = topic;
		this.data = data;
	}

	public String getTopic() {
		return topic;
	}

	public Object getData() {
		return data;
	}
}
