package provider.contracts;

import org.joda.time.Instant;

/** One event of an incident's history as shown in a list: its id, when it happened and its name. */
public final class EventRecord {

	public final long id;
	public final Instant time;
	public final String name;

	public EventRecord(long id, Instant time, String name) {
		this.id = id;
		this.time = time;
		this.name = name;
	}
}
